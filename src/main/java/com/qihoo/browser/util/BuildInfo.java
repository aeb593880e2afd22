/*
 * Builds a two-line text: the app's version name and code from SystemInfo, then the device maker,
 * model and Android release.
 */
package com.qihoo.browser.util;

import android.os.Build;

/** What the app and the device were built as, for the about screen's debug rows. */
public class BuildInfo {
    public static String getInfo() {
        return "version:" + SystemInfo.getVersionName() + "(" + SystemInfo.getVersionCode() + ")\n"
                + "device:" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
