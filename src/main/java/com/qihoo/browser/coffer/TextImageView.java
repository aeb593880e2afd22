/*
 * Draws a short string in white, centred both ways, over whatever image the view holds; setText
 * stores it, turning null into empty, and asks for a redraw, and onDraw draws the image only while
 * the text is empty.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that can draw a short text (a site's first letter) centred over its image. */
public class TextImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFFFFFFF);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) return;
        // The text size is half the view's height, and the baseline is shifted so the glyphs sit
        // centred: ascent is negative, so with height 100, ascent -46 and descent 12 the baseline
        // lands at 50 - (12 - 46) / 2 = 67.
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
