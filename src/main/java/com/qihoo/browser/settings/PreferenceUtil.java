package com.qihoo.browser.settings;

/** Flags of one-time guides, kept in the settings store. */
public class PreferenceUtil {
    private static final PreferenceUtil sInstance = new PreferenceUtil();

    public static PreferenceUtil getInstance() { return sInstance; }

    public boolean isTimeMachineGuideShown() {
        return AppSettings.BrowserSettings.prefs().getBoolean("time_machine_guide_shown", false);
    }
}
