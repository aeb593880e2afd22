/*
 * Replaces a width that is not EXACTLY with an exact width computed from the rows. Every row is
 * built and measured without constraint, the widest one plus horizontal padding is taken, and that
 * width is capped at the size offered. ListView then measures as usual with that exact width.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView as wide as its widest row (within the space it is given), for popup menus. */
public class LimitWidthListView extends ListView {

    public LimitWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (adapter != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int limit = MeasureSpec.getSize(widthMeasureSpec);
            int widest = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Rows are inflated fresh with no recycling, so this loop costs more the more
                // items the adapter holds, on every measure.
                View row = adapter.getView(i, null, this);
                row.measure(unspecified, unspecified);
                widest = Math.max(widest, row.getMeasuredWidth());
            }
            widest += getPaddingLeft() + getPaddingRight();
            // A size of 0, as UNSPECIFIED gives, means no cap. For example, rows of 180 and 240 px
            // with 16 px padding give 256, which is cut to 200 under AT_MOST 200.
            if (limit > 0) widest = Math.min(widest, limit);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widest, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
