/*
 * Accumulates text in one SpannableStringBuilder while remembering where the last appended piece
 * starts. color and bold set their span from that point to the end at once. The clickable span is
 * held and applied only in build(), over whichever piece is last at that moment, with the chosen
 * flags.
 */
package com.qihoo.browser.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/** Builds styled text piece by piece: color(), bold() and a clickable span style the piece appended last. */
public class SpannableBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * Offset of the last appended piece. For example, append("Read ") then
     * append("terms").color(c) colours only offsets 5 to 10.
     */
    private int start;
    /**
     * Only one clickable span is kept; a second setClickableSpan replaces the first.
     */
    private ClickableSpan span;
    private int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public static SpannableBuilder create(String first) {
        return new SpannableBuilder().append(first);
    }

    public static SpannableBuilder from(String first) {
        return create(first);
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

    public SpannableBuilder setClickableSpan(ClickableSpan span) {
        this.span = span;
        return this;
    }

    public SpannableBuilder setSpanFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public CharSequence build() {
        // Returns the builder's own text, not a copy, so later appends change text that was
        // already handed out.
        if (span != null) text.setSpan(span, start, text.length(), flags);
        return text;
    }
}
