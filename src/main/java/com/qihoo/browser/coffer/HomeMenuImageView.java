/*
 * Draws the image as usual, then draws the optional alert drawable over it, sized from the view.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A bar button icon that can carry a small alert mark at its top right corner. */
public class HomeMenuImageView extends ImageView {
    private Drawable mAlertDrawable;

    public HomeMenuImageView(Context context) {
        this(context, null);
    }

    public HomeMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlertDrawable(Drawable drawable) {
        mAlertDrawable = drawable;
        invalidate();
    }

    public Drawable getAlertDrawable() {
        return mAlertDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAlertDrawable != null) {
            // The mark is a fifth of the shorter side, and at least 1 px. For example, a 100×80
            // view gives a 16 px mark.
            int size = Math.max(1, Math.min(getWidth(), getHeight()) / 5);
            int right = getWidth() - getPaddingRight() - size;
            // The square sits one mark-size in from the right padding and one mark-size below the
            // top padding. For example, width 100, no padding and size 16 give x 68..84 and y
            // 16..32.
            mAlertDrawable.setBounds(right - size, getPaddingTop() + size, right, getPaddingTop() + 2 * size);
            mAlertDrawable.draw(canvas);
        }
    }
}
