/*
 * Draws a list of strings as a vertical wheel and turns it by touch. While a finger moves, mOffset
 * shifts every drawn item with it. On release, the drag distance is rounded to whole item heights,
 * the selected index moves by that many and is clamped to the list. The listener hears only real
 * changes of index. setData and setSelectPosition change the selection without telling the
 * listener.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A wheel of values: the selected one in the middle, its neighbours above and below; a drag turns it. */
public class CommonScrollPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(CommonScrollPicker picker, int position);
    }

    /**
     * The view's height is split into this many equal rows: the selected item plus two neighbours
     * on each side.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final List<String> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelected;
    private float mDownY;
    private float mOffset;
    private OnItemSelectedListener mListener;

    public CommonScrollPicker(Context context) {
        this(context, null);
    }

    public CommonScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        // Keeps the old selection if it still fits, otherwise moves to the last item. An empty
        // list gives 0.
        mSelected = Math.min(mSelected, Math.max(0, mData.size() - 1));
        invalidate();
    }

    public void setSelectPosition(int position) {
        // Out-of-range positions are ignored, so on an empty list this call does nothing.
        if (position < 0 || position >= mData.size()) return;
        mSelected = position;
        invalidate();
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // Before the first layout the height is 0. The floor of 1 keeps the item height positive
        // (0.2), so the step count below stays finite.
        return Math.max(1, getHeight()) / (float) VISIBLE_ITEMS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset = event.getY() - mDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragging down brings earlier values to the middle
                int steps = Math.round((event.getY() - mDownY) / itemHeight());
                mOffset = 0;
                // For example, with items 60 px tall, a 130 px drag down gives round(2.17) = 2
                // steps, so index 5 becomes 3. The result is clamped to 0..size-1, and an empty
                // list ends at 0.
                int position = Math.max(0, Math.min(mData.size() - 1, mSelected - steps));
                if (position != mSelected) {
                    mSelected = position;
                    if (mListener != null) mListener.onItemSelected(this, position);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f + mOffset;
        for (int i = 0; i < mData.size(); i++) {
            float y = centerY + (i - mSelected) * h;
            // Items more than one row beyond either edge are skipped. The one-row margin lets
            // partly visible items slide in during a drag.
            if (y < -h || y > getHeight() + h) continue;
            mPaint.setColor(i == mSelected ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent centres the glyphs on y, instead of using y
            // as their baseline.
            canvas.drawText(mData.get(i), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }
}
