package com.qihoo.browser.coffer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.common.util.DisplayUtils;
import com.truefruit.browser.R;

/**
 * A settings row: optional left icon, title with summary below, and an end view (arrow, switch or
 * tick) chosen by the subclass; a divider line under it. Follows the day/night theme while attached.
 * The XML attribute android:title gives the title.
 */
public abstract class PreferenceRow extends LinearLayout implements ThemeChangeListener {
    protected final LinearLayout mRow;
    protected final ImageView mLeftIcon;
    protected final TextView mTitle;
    protected final TextView mSummary;
    protected final View mDivider;
    private String mKey;
    private boolean mVibrationEnabled = true;
    private boolean mKeepSummaryColor;

    public PreferenceRow(Context context) {
        this(context, null);
    }

    public PreferenceRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRow = new LinearLayout(context);
        mRow.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtils.dp2px(context, 16);
        mRow.setPadding(pad, 0, pad, 0);
        mRow.setMinimumHeight(DisplayUtils.dp2px(context, 56));
        addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLeftIcon = new ImageView(context);
        mLeftIcon.setVisibility(GONE);
        mRow.addView(mLeftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mRow.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        texts.addView(mTitle);
        mSummary = new TextView(context);
        mSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSummary.setVisibility(GONE);
        texts.addView(mSummary);
        mDivider = new View(context);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        if (attrs != null) {
            CharSequence title = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title}).getText(0);
            if (title != null) mTitle.setText(title);
        }
    }

    public void setTitle(String title) { mTitle.setText(title); }
    public void setTitle(int resId) { mTitle.setText(resId); }
    public CharSequence getTitle() { return mTitle.getText(); }
    public void setTitleTextSize(float sp) { mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp); }

    public void setSummary(String summary) {
        mSummary.setText(summary);
        mSummary.setVisibility(summary == null || summary.isEmpty() ? GONE : VISIBLE);
    }
    public void setSummary(int resId) { setSummary(getContext().getString(resId)); }
    public CharSequence getSummary() { return mSummary.getText(); }

    /** The callers' names for the line under the row. */
    public void setDividerVisible(boolean visible) { mDivider.setVisibility(visible ? VISIBLE : GONE); }
    public void showDivider(boolean visible) { setDividerVisible(visible); }
    public void setLineVisible(boolean visible) { setDividerVisible(visible); }

    public void setLeftIcon(Drawable icon) {
        mLeftIcon.setImageDrawable(icon);
        mLeftIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    /** The settings store key the row saves its value under (switch rows). */
    public void setKey(String key) { mKey = key; }
    public String getKey() { return mKey; }

    public void setVibrationEnabled(boolean enabled) { mVibrationEnabled = enabled; }

    protected void vibrate() {
        if (mVibrationEnabled) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void setSummaryTextColor(int color) { mSummary.setTextColor(color); }

    /** true: the summary keeps the colour set by setSummaryTextColor when the theme changes. */
    public void setChangeSummaryTextColor(boolean change) { mKeepSummaryColor = change; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeModeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeModeManager.removeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeModel themeModel) {
        boolean night = themeModel.isNightMode();
        mTitle.setTextColor(getResources().getColor(night ? R.color.ja : R.color.j_));
        if (!mKeepSummaryColor) mSummary.setTextColor(getResources().getColor(night ? R.color.jo : R.color.jn));
        mDivider.setBackgroundColor(getResources().getColor(night ? R.color.i7 : R.color.i6));
    }
}
