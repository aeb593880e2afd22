/*
 * Callback contract that receives a chosen action id plus the caller's tag object.
 */
package com.qihoo.browser.dialog;

public interface ActionListener {
    void onAction(int actionId, Object tag);
}
