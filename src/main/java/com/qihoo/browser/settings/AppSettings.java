package com.qihoo.browser.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.browser.AppContext;

/** The app's settings, kept across restarts. */
public class AppSettings {

    /** The browser's own settings, read and written by the settings screens and the tab. */
    public static class BrowserSettings {
        public static SharedPreferences prefs() {
            return AppContext.getContext().getSharedPreferences("browser_settings", Context.MODE_PRIVATE);
        }

        public static SharedPreferences.Editor edit() { return prefs().edit(); }

        public static String getOaid() { return prefs().getString("oaid", ""); }

        public static boolean isSystemFontDisabled() { return prefs().getBoolean("system_font_disabled", false); }

        public static boolean isChannelFeatureEnabled() { return prefs().getBoolean("channel_feature_enabled", true); }

        public static void setChannelFeatureEnabled(boolean enabled) {
            edit().putBoolean("channel_feature_enabled", enabled).apply();
        }
    }
}
