/*
 * Stores the ad-filter trace switch, filter file path and filter text in the browser settings,
 * each under its own fixed key. Every setter saves only its one value and leaves the other two
 * unchanged.
 */
package com.qihoo.browser;

import com.qihoo.browser.settings.AppSettings;

/** The ad-filter state for pages shown by the system WebView (which has no filter of its own). */
public class WebKitHelper {
    public static void setAdfilterTraceEnabled(boolean enabled) {
        AppSettings.BrowserSettings.edit().putBoolean("webkit_adfilter_trace", enabled).apply();
    }

    public static void setAdFilterPath(String path) {
        AppSettings.BrowserSettings.edit().putString("webkit_adfilter_path", path).apply();
    }

    public static void setAdFilterContent(String content) {
        AppSettings.BrowserSettings.edit().putString("webkit_adfilter_content", content).apply();
    }
}
