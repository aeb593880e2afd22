package com.qihoo.browser.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Drawables made in code. */
public class DrawableUtils {

    /** A rectangle of the colour resource with corners of the radius (dp). */
    public static Drawable createRoundRectDrawable(Context context, int colorRes, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(colorRes));
        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /** The callers' other names for createRoundRectDrawable. */
    public static Drawable createRoundDrawable(Context context, int colorRes, float radiusDp) {
        return createRoundRectDrawable(context, colorRes, radiusDp);
    }

    public static Drawable createRoundedBackground(Context context, int colorRes, float radiusDp) {
        return createRoundRectDrawable(context, colorRes, radiusDp);
    }
}
