/*
 * Adds two views after the text column of the PreferenceRow. First comes a square red dot, hidden
 * until setNewViewVisible(true). Then comes the arrow image, visible by default, whose image
 * setRightIconResId can replace. The four arrow setters all show or hide that same image.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.truefruit.browser.R;

/** A settings row that opens something: title, summary, a red "new" dot and an arrow at the end. */
public class ListPreference extends PreferenceRow {
    private final View mNewDot;
    private final ImageView mRightIcon;

    public ListPreference(Context context) {
        this(context, null);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNewDot = new View(context);
        mNewDot.setBackgroundColor(0xFFFF4040);
        mNewDot.setVisibility(GONE);
        // Converts dp to pixels by the screen density; for example, 8 dp at density 3 gives 24 px.
        int dot = Math.round(8 * getResources().getDisplayMetrics().density);
        mRow.addView(mNewDot, new LinearLayout.LayoutParams(dot, dot));
        mRightIcon = new ImageView(context);
        mRightIcon.setImageResource(R.drawable.a7p);
        mRow.addView(mRightIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNewViewVisible(boolean visible) { mNewDot.setVisibility(visible ? VISIBLE : GONE); }

    /** The callers' names for the arrow at the end. */
    public void setShowArrow(boolean show) { mRightIcon.setVisibility(show ? VISIBLE : GONE); }
    public void setArrowVisible(boolean show) { setShowArrow(show); }
    public void setShowIndicator(boolean show) { setShowArrow(show); }
    public void setRightIconVisible(boolean show) { setShowArrow(show); }

    public void setRightIconResId(int resId) { mRightIcon.setImageResource(resId); }

    /** false: the row has no background of its own (it sits on its parent's). */
    public void setParentNeedBackground(boolean need) {
        // Passing true leaves the background as it is; it never puts back a background removed
        // earlier.
        if (!need) setBackground(null);
    }

    public void setItemViewGravity(int gravity) { mRow.setGravity(gravity); }

    public void setItemViewHeight(int height) {
        mRow.setMinimumHeight(height);
        // This relies on mRow already having layout params from PreferenceRow. The minimum and the
        // fixed height are both set, so the row is exactly that tall.
        mRow.getLayoutParams().height = height;
        mRow.requestLayout();
    }
}
