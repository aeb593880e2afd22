/*
 * Lazily creates one instance backed by the private "pref_store" preferences file of the
 * application context, and reads or writes strings in it.
 */
package com.qihoo.browser.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.browser.AppContext;

/** Plain key-value store of the app's own values, kept across restarts. */
public class PrefStore {
    private static PrefStore sInstance;
    private final SharedPreferences mPrefs;

    private PrefStore(Context context) {
        mPrefs = context.getSharedPreferences("pref_store", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling first cannot build two instances.
     */
    public static synchronized PrefStore getInstance() {
        if (sInstance == null) sInstance = new PrefStore(AppContext.getContext());
        return sInstance;
    }

    public String getString(String key, String defValue) { return mPrefs.getString(key, defValue); }

    /**
     * apply() writes to disk later, but a following getString already sees the value in memory.
     */
    public void putString(String key, String value) { mPrefs.edit().putString(key, value).apply(); }
}
