/*
 * Counts the lines a TextView's text wraps to at a given width by building a StaticLayout with the
 * view's paint.
 */
package com.qihoo.browser.util;

import android.text.StaticLayout;
import android.widget.TextView;

/** Measures how a TextView's text breaks into lines. */
public class TextLayoutUtils {

    /** The number of lines the view's text takes at the given width (at least 1). */
    public static int getLineCount(TextView view, int width) {
        CharSequence text = view.getText();
        // Empty or null text and a non-positive width all count as one line.
        if (text == null || text.length() == 0 || width <= 0) return 1;
        // Horizontal padding is taken off, with a floor of 1 px so the layout always gets a
        // positive width. For example, width 300 with 16 px padding on each side gives 268 px.
        int avail = Math.max(1, width - view.getPaddingLeft() - view.getPaddingRight());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), view.getPaint(), avail).build();
        return Math.max(1, layout.getLineCount());
    }
}
