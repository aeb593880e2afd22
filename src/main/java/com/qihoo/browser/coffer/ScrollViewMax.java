/*
 * Caps the height a parent offers by replacing it with an AT_MOST spec of the maximum. Short
 * content still wraps, and long content stops at the cap and scrolls. A value of 0 or below,
 * including the initial -1, leaves measuring unchanged. setMaxHeight requests a new layout so the
 * cap takes effect at once.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView no taller than its maximum height. */
public class ScrollViewMax extends ScrollView {
    private int mMaxHeight = -1;

    public ScrollViewMax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
