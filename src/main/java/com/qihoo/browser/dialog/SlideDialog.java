/*
 * SlideBaseDialog variant that answers isNightMode from ThemeModeManager's current global setting.
 */
package com.qihoo.browser.dialog;

import android.content.Context;

import com.qihoo.browser.theme.ThemeModeManager;

public class SlideDialog extends SlideBaseDialog {
    public SlideDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean isNightMode() {
        return ThemeModeManager.getInstance().isNightMode();
    }
}
