/*
 * Paints a one-pixel line along the bottom of each attached child of a RecyclerView. The child's
 * translationY is added, so the line moves with rows that are shifted, as during an overscroll
 * pull from ScrollTouchHelper. As an OverscrollListener it records each pull distance it hears.
 */
package com.qihoo.browser.coffer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A thin line under each list row; it follows the list while it is pulled past its ends. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration implements ScrollTouchHelper.OverscrollListener {
    private final Paint paint = new Paint();
    private float offset;

    public DividerItemDecoration() {
        paint.setColor(0x1F000000);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public void onOverscroll(float delta) {
        offset = delta;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float y = child.getBottom() + child.getTranslationY();
            c.drawRect(child.getLeft(), y - 1, child.getRight(), y, paint);
        }
    }
}
