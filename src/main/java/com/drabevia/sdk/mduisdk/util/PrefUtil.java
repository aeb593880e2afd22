/*
 * Wraps one private SharedPreferences file. Each getInstance builds a new wrapper, but the
 * framework serves the same preferences object for the same file name.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The module's settings store. */
public class PrefUtil {
    private final SharedPreferences prefs;

    private PrefUtil(Context context) {
        prefs = context.getSharedPreferences("mdtec_sdk", Context.MODE_PRIVATE);
    }

    public static PrefUtil getInstance(Context context) {
        return new PrefUtil(context);
    }

    public String getString(String key) {
        // An absent key gives "" here and 0 from getInt, never null.
        return prefs.getString(key, "");
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, while a read right after already sees the new value
        // in memory.
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
