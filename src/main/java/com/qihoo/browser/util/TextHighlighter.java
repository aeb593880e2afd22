/*
 * Colours every case-insensitive match of a keyword in a text, and holds small view helpers for
 * size, text colour and a theme-dependent icon tint.
 */
package com.qihoo.browser.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import java.util.Locale;

import android.view.View;
import android.widget.TextView;

/** Small view helpers: a view's size, a text's colour. */
public class TextHighlighter {
    /** The view's width and height. */
    public static int[] getSize(View view) {
        // These are laid-out sizes, so both are 0 before the view's first layout.
        return new int[]{view.getWidth(), view.getHeight()};
    }

    public static void applyColor(TextView view, int color) {
        view.setTextColor(color);
    }


    /** Tints an icon for the theme: dark on day, light on night. */
    public static void applyTint(android.widget.ImageView view) {
        boolean night = com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode();
        // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint.
        view.setColorFilter(night ? 0xFFAAAAAA : 0xFF333333, android.graphics.PorterDuff.Mode.SRC_IN);
    }
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#FF3E8EF7");

    public static CharSequence highlight(String text, String keyword) {
        // A null text gives an empty result rather than null.
        if (text == null) return "";
        SpannableString span = new SpannableString(text);
        // An empty keyword returns the text unstyled. This also keeps the loop below from running
        // forever, since indexOf("") matches at every index and the step would be 0.
        if (TextUtils.isEmpty(keyword)) return span;
        String lower = text.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        // The search resumes after each match, so matches never overlap: "aa" in "aaaa" colours
        // offsets 0 and 2.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
