/*
 * Reads boolean and string extras, turning a null intent or any runtime failure into the default.
 */
package com.qihoo.browser.util;

import android.content.Intent;

/** Intent extras read safely: a missing intent or a bad extra gives the default. */
public class IntentUtils {
    public static boolean getBooleanExtra(Intent intent, String key, boolean def) {
        // Unparcelling extras can throw at read time, for example on a class the app cannot load.
        // The catch turns that into the default as well.
        try {
            return intent == null ? def : intent.getBooleanExtra(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String getStringExtra(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getStringExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
