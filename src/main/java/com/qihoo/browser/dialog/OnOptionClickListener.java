/*
 * Receives the value of a tapped popup option together with the popup's tag.
 */
package com.qihoo.browser.dialog;

/** A tapped option of an OptionPopup: its value and the popup's tag. */
public interface OnOptionClickListener {
    void onOptionClick(int value, Object tag);
}
