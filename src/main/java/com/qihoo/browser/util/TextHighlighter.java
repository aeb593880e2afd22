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
}
