/*
 * Builds a two-layer drawable: a filled oval from a colour resource underneath and an optional
 * icon on top, each inset by its own four pixel values.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

/** Layered icon backgrounds: an icon inside a coloured oval. */
public class DrawableUtil {
    /**
     * @param bgColorRes colour of the oval
     * @param inner      insets of the oval (left, top, right, bottom)
     * @param padding    insets of the icon inside it (left, top, right, bottom)
     */
    public static Drawable getOvalLayerDrawable(Context context, int bgColorRes, int iconRes, int[] inner, int[] padding) {
        // Looks up the icon resource and hands it to the overload below, which builds the oval
        // alone if the lookup gives null.
        return getOvalLayerDrawable(context, bgColorRes, ContextCompat.getDrawable(context, iconRes), inner, padding);
    }

    public static Drawable getOvalLayerDrawable(Context context, int bgColorRes, Drawable icon, int[] inner, int[] padding) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(ContextCompat.getColor(context, bgColorRes));
        // Layer 0 is always the oval; the icon becomes layer 1 only when present. inner must
        // always hold four values, while padding is read only when there is an icon.
        LayerDrawable layers = new LayerDrawable(icon == null ? new Drawable[]{oval} : new Drawable[]{oval, icon});
        // Insets shrink a layer in from each edge of the drawable's bounds, in pixels. For
        // example, inner {4,4,4,4} in 48x48 bounds gives a 40x40 oval.
        layers.setLayerInset(0, inner[0], inner[1], inner[2], inner[3]);
        if (icon != null) layers.setLayerInset(1, padding[0], padding[1], padding[2], padding[3]);
        return layers;
    }
}
