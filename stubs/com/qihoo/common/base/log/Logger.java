// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves: logs through android.util.Log.
package com.qihoo.common.base.log;

import android.util.Log;

public class Logger {
    private static boolean sEnabled = true;

    public static void setLogEnabled(boolean enabled) { sEnabled = enabled; }
    public static void d(String tag, String msg) { if (sEnabled) Log.d(tag, String.valueOf(msg)); }
    public static void debug(String tag, String msg) { d(tag, msg); }
    public static void info(String tag, String msg) { if (sEnabled) Log.i(tag, String.valueOf(msg)); }
    public static void info(String tag, String msg, Throwable t) { if (sEnabled) Log.i(tag, String.valueOf(msg), t); }
    public static void warn(String tag, String msg) { if (sEnabled) Log.w(tag, String.valueOf(msg)); }
    public static void error(String tag, String msg) { if (sEnabled) Log.e(tag, String.valueOf(msg)); }
}
