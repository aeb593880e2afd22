package com.qihoo.browser.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

/** Drawables made in code. */
public class DrawableUtil {
    /** An icon on an oval of a colour: insets place the oval, paddings the icon within it (left, top, right, bottom). */
    public static Drawable getOvalLayerDrawable(Context context, int colorRes, int drawableRes, int[] insets, int[] paddings) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(context.getResources().getColor(colorRes));
        LayerDrawable layers = new LayerDrawable(new Drawable[]{oval, context.getResources().getDrawable(drawableRes)});
        layers.setLayerInset(0, insets[0], insets[1], insets[2], insets[3]);
        layers.setLayerInset(1, paddings[0], paddings[1], paddings[2], paddings[3]);
        return layers;
    }
}
