/*
 * Infers an on-screen navigation bar when the device reports neither a permanent menu key nor a
 * hardware back key; either key alone means no bar.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/** What the device has. */
public class DeviceUtils {
    /** True when the device has on-screen navigation keys (no hardware menu and back keys). */
    public static boolean hasNavigationBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
