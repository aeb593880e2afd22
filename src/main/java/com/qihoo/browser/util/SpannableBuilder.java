package com.qihoo.browser.util;

import android.text.SpannableString;
import android.text.style.ClickableSpan;

/** Text made of parts, the last part added being clickable when a span is set. */
public class SpannableBuilder {
    private final StringBuilder text = new StringBuilder();
    private int lastStart;
    private ClickableSpan span;
    private int flags;

    public static SpannableBuilder from(String first) {
        SpannableBuilder b = new SpannableBuilder();
        b.text.append(first);
        return b;
    }

    public SpannableBuilder append(String part) {
        lastStart = text.length();
        text.append(part);
        return this;
    }

    public SpannableBuilder setClickableSpan(ClickableSpan span) {
        this.span = span;
        return this;
    }

    public SpannableBuilder setSpanFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public CharSequence build() {
        SpannableString s = new SpannableString(text);
        if (span != null) s.setSpan(span, lastStart, text.length(), flags);
        return s;
    }
}
