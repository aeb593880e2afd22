/*
 * Thin wrappers over android.util.Log; debug and d do the same thing, and nothing here filters
 * output by build type.
 */
package com.drabevia.sdk.mduisdk.util;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
