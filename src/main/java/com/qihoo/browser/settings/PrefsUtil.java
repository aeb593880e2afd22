/*
 * Static helpers that read and write single values in the settings store. The Context parameter is
 * never used, because every call goes to AppSettings.BrowserSettings.
 */
package com.qihoo.browser.settings;

import android.content.Context;

/** Single values kept in the settings store by key. */
public class PrefsUtil {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return AppSettings.BrowserSettings.prefs().getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        AppSettings.BrowserSettings.edit().putBoolean(key, value).apply();
    }

    /** Saves a Boolean, Integer, Long, Float or (any other value as) String under the key. */
    public static void put(Context context, String key, Object value) {
        android.content.SharedPreferences.Editor editor = AppSettings.BrowserSettings.edit();
        // The branch is picked by runtime class. An Integer 5 goes through putInt, while a Double
        // 2.5 or a null falls to the last branch and is saved as the string "2.5" or "null".
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, String.valueOf(value));
        // One apply commits whichever single put was chosen.
        editor.apply();
    }
}
