/*
 * Keeps one shadow flag, which both its own scroll callback and outside listeners such as
 * ScrollTouchHelper's set. It redraws only when the flag actually changes. The shadow is painted
 * in dispatchDraw, after the children, so it lies over the content instead of under it.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that draws a shadow line along its top edge while its content is scrolled up. */
public class ScrollViewWithShadow extends ScrollView {
    private final Paint mShadowPaint = new Paint();
    private boolean mShadowVisible;

    public ScrollViewWithShadow(Context context) {
        this(context, null);
    }

    public ScrollViewWithShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowPaint.setColor(0x22000000);
        setWillNotDraw(false);
    }

    public boolean isShadowVisible() { return mShadowVisible; }

    public void setShadowVisible(boolean visible) {
        if (mShadowVisible != visible) {
            mShadowVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Any scroll away from the very top shows the shadow, and returning to 0 hides it.
        setShadowVisible(t > 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowVisible) {
            float h = 3 * getResources().getDisplayMetrics().density;
            // The canvas is in content coordinates, so starting at getScrollY pins the 3 dp band
            // to the visible top edge. For example, the band is 9 px tall at density 3.
            canvas.drawRect(0, getScrollY(), getWidth(), getScrollY() + h, mShadowPaint);
        }
    }
}
