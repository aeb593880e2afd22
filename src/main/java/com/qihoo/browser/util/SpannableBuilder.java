package com.qihoo.browser.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/** Builds styled text piece by piece: color() and bold() style the piece appended last. */
public class SpannableBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private int start;

    public static SpannableBuilder create(String first) {
        return new SpannableBuilder().append(first);
    }

    public SpannableBuilder append(String piece) {
        start = text.length();
        text.append(piece);
        return this;
    }

    public SpannableBuilder color(int color) {
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableBuilder bold() {
        text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return text;
    }
}
