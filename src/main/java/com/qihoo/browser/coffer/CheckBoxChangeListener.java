/*
 * Every default forwards to the next name, and the chain ends in an empty onAutofillSwitchChanged.
 * For example, an implementer that overrides onSwitchChanged gets every call made through the
 * first three names, and the names after its override are never reached unless it calls them.
 */
package com.qihoo.browser.coffer;

import android.widget.LinearLayout;

/**
 * Told when the user toggles a switch row; view is the row itself. The rows call
 * onCheckBoxPreferenceChanged; the implementers' other names for it are reached through the chain below,
 * so an implementer overrides whichever one name it uses.
 */
public interface CheckBoxChangeListener {
    default void onCheckBoxPreferenceChanged(LinearLayout view, boolean isChecked) { onCheckBoxChanged(view, isChecked); }
    default void onCheckBoxChanged(LinearLayout view, boolean isChecked) { onSwitchChanged(view, isChecked); }
    default void onSwitchChanged(LinearLayout view, boolean isChecked) { onCheckedChanged(view, isChecked); }
    default void onCheckedChanged(LinearLayout view, boolean isChecked) { onPreferenceChanged(view, isChecked); }
    default void onPreferenceChanged(LinearLayout view, boolean isChecked) { onAutofillSwitchChanged(view, isChecked); }
    /**
     * The end of the chain: an implementer that overrides nothing ignores every change.
     */
    default void onAutofillSwitchChanged(LinearLayout view, boolean isChecked) { }
}
