/*
 * Reads the cloud_web_preload_next flag from the browser settings; it reads false until something
 * has set it.
 */
package com.qihoo.browser.cloudconfig.items;

import com.qihoo.browser.settings.AppSettings;

/** The cloud switch of "preload the next page": the settings row shows only while it is on. */
public class WebPreloadNextModel {
    public static boolean isEnabled() {
        return AppSettings.BrowserSettings.prefs().getBoolean("cloud_web_preload_next", false);
    }
}
