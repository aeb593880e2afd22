/*
 * Makes rounded-rectangle backgrounds from a colour resource and a radius in dp (under three
 * names), and sets or clears a colour filter on a drawable resource.
 */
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
        // The radius is converted from dp to pixels by the screen density. For example, 4 dp at
        // density 3 gives a 12 px corner.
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

    /** Tints the drawable (shared by its users) with a colour resource. */
    public static void setTint(android.content.res.Resources res, int drawableRes, int colorRes, android.graphics.PorterDuff.Mode mode) {
        // Nothing is returned. The filter acts only through the drawable the resources hand back,
        // and the two-argument overload below clears it again.
        res.getDrawable(drawableRes).setColorFilter(res.getColor(colorRes), mode);
    }

    /** Takes a tint off the drawable. */
    public static void setTint(android.content.res.Resources res, int drawableRes) {
        // Clears any colour filter on that drawable, not only one set by the method above.
        res.getDrawable(drawableRes).clearColorFilter();
    }
}
