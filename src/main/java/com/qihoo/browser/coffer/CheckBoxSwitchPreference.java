/*
 * Uses the row's selected flag as the one source of truth for the switch state, and keeps the
 * Switch as a display of it. The Switch cannot be clicked or focused, so every tap reaches the
 * row, whose performClick runs toggle. toggle flips the flag, updates the Switch, gives haptic
 * feedback, stores the value, and only then calls the listener. Callers restoring a stored value
 * use setChecked or setOriginalChecked, which change the view and nothing else.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.qihoo.browser.settings.AppSettings;

/**
 * A settings row with a switch. A tap toggles it; a row with a key saves the new state in the
 * settings store under that key, then tells its listener. setOriginalChecked sets the state without
 * saving or telling. isSelected() mirrors the state.
 */
public class CheckBoxSwitchPreference extends PreferenceRow {
    private final Switch mSwitch;
    private CheckBoxChangeListener mListener;
    private boolean mAnimated = true;

    public CheckBoxSwitchPreference(Context context) {
        this(context, null);
    }

    public CheckBoxSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwitch = new Switch(context);
        // Without these two calls the Switch would take the tap itself and flip without storing
        // the value or telling the listener.
        mSwitch.setClickable(false);
        mSwitch.setFocusable(false);
        mRow.addView(mSwitch, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    /** A tap toggles the switch, then runs the row's click listener if it has one. */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    public void setSubTitle(String subTitle) { setSummary(subTitle); }
    public void setSubTitle(int resId) { setSummary(resId); }

    public void setOnCheckBoxPreferenceChangeListener(CheckBoxChangeListener listener) { mListener = listener; }

    public void setAnimated(boolean animated) { mAnimated = animated; }

    public void setOriginalChecked(boolean checked) {
        setSelected(checked);
        mSwitch.setChecked(checked);
        // With animation off, the thumb jumps straight to its new side instead of sliding, as when
        // a page fills in its rows on opening.
        if (!mAnimated) mSwitch.jumpDrawablesToCurrentState();
    }

    public boolean getOriginalChecked() { return isSelected(); }

    public void setChecked(boolean checked) { setOriginalChecked(checked); }

    public boolean isChecked() { return isSelected(); }

    /** The user's tap: flips the state, saves it under the key, tells the listener. */
    public void toggle() {
        // The state is read from the row rather than the Switch, so a row at true goes to false
        // and the Switch follows.
        boolean checked = !isSelected();
        setOriginalChecked(checked);
        vibrate();
        // With no key, the change shows on screen but nothing is stored.
        if (getKey() != null) AppSettings.BrowserSettings.edit().putBoolean(getKey(), checked).apply();
        if (mListener != null) mListener.onCheckBoxPreferenceChanged(this, checked);
    }

    /** false: the row has no background of its own (it sits on its parent's). */
    public void setParentNeedBackground(boolean need) {
        if (!need) setBackground(null);
    }

    public void setItemViewHeight(int height) {
        mRow.setMinimumHeight(height);
        // This relies on mRow already having layout params, which PreferenceRow gives it when
        // adding it. Setting both the minimum and the fixed height makes the row exactly that
        // tall.
        mRow.getLayoutParams().height = height;
        mRow.requestLayout();
    }
}
