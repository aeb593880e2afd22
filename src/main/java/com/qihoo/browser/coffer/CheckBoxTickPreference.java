/*
 * Shows one option of a choice, with a tick image at the end. The tick is kept INVISIBLE rather
 * than GONE while unchecked, so checked and unchecked rows keep the same width and their titles
 * line up. On each theme change the tick and the optional left icon are chosen from day or night
 * drawables. setIcon applies the current theme at once, so the icon is right before any later
 * change.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.browser.theme.models.ThemeModel;
import com.truefruit.browser.R;

/**
 * A choice row with a tick at the end. A tap does not tick it: the row's click listener decides
 * and calls setChecked. isSelected() mirrors the state.
 */
public class CheckBoxTickPreference extends PreferenceRow {
    private final ImageView mTick;
    /**
     * Holds two resource ids: index 0 for day and index 1 for night. It stays null until setIcon
     * is called, and until then theme changes leave the left icon alone.
     */
    private int[] mIcons;

    public CheckBoxTickPreference(Context context) {
        this(context, null);
    }

    public CheckBoxTickPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTick = new ImageView(context);
        mTick.setVisibility(INVISIBLE);
        mRow.addView(mTick, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        mTick.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public void setOriginalChecked(boolean checked) { setChecked(checked); }
    public boolean getOriginalChecked() { return isSelected(); }
    public boolean isChecked() { return isSelected(); }

    public void setSummaryText(String text) { setSummary(text); }

    /** Left icon as {day, night} drawables. */
    public void setIcon(int[] icons) {
        mIcons = icons;
        mLeftIcon.setVisibility(VISIBLE);
        onThemeChanged(com.qihoo.browser.theme.ThemeModeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(ThemeModel themeModel) {
        super.onThemeChanged(themeModel);
        boolean night = themeModel.isNightMode();
        mTick.setImageResource(night ? R.drawable.cn : R.drawable.cm);
        if (mIcons != null) mLeftIcon.setImageResource(night ? mIcons[1] : mIcons[0]);
    }
}
