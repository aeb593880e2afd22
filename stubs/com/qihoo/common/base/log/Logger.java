// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves: logs through
// android.util.Log and, once enableLogFile() is called, also appends each line to a log file.
package com.qihoo.common.base.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
    private static boolean sEnabled = true;
    private static File sLogFile;

    public static void setLogEnabled(boolean enabled) { sEnabled = enabled; }
    public static void enableLogFile() { sLogFile = new File(System.getProperty("java.io.tmpdir"), "browser-log.txt"); }
    public static void d(String tag, String msg) { if (sEnabled) { Log.d(tag, String.valueOf(msg)); toFile(tag, msg); } }
    public static void debug(String tag, String msg) { d(tag, msg); }
    public static void log(String tag, String msg) { d(tag, msg); }
    public static void info(String tag, String msg) { if (sEnabled) { Log.i(tag, String.valueOf(msg)); toFile(tag, msg); } }
    public static void info(String tag, String msg, Throwable t) { if (sEnabled) { Log.i(tag, String.valueOf(msg), t); toFile(tag, msg); } }
    public static void warn(String tag, String msg) { if (sEnabled) { Log.w(tag, String.valueOf(msg)); toFile(tag, msg); } }
    public static void error(String tag, String msg) { if (sEnabled) { Log.e(tag, String.valueOf(msg)); toFile(tag, msg); } }
    public static void error(String tag, String msg, Throwable t) { if (sEnabled) { Log.e(tag, String.valueOf(msg), t); toFile(tag, msg); } }

    private static void toFile(String tag, String msg) {
        if (sLogFile == null) return;
        try (FileWriter w = new FileWriter(sLogFile, true)) {
            w.write(tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // the log file is best effort: logcat has the line
        }
    }
}
