package com.qihoo.browser.util;

import android.view.View;
import android.widget.TextView;

/** Small view helpers: a view's size, a text's colour. */
public class TextHighlighter {
    /** The view's width and height. */
    public static int[] getLocation(View view) {
        return new int[]{view.getWidth(), view.getHeight()};
    }

    public static void applyColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /** Tints an icon for the theme: dark on day, light on night. */
    public static void applyTint(android.widget.ImageView view) {
        boolean night = com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode();
        view.setColorFilter(night ? 0xFFAAAAAA : 0xFF333333, android.graphics.PorterDuff.Mode.SRC_IN);
    }
}
