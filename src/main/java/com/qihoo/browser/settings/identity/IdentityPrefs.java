/*
 * Static getters and setters over the private "identity" preferences file, which is separate from
 * the settings store. Each call fetches the file from the application context again. Strings
 * default to null and flags to false until set, so callers can tell when a value was never stored.
 */
package com.qihoo.browser.settings.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.browser.AppContext;

/** The install's identity: channel, device id and verify id, kept across restarts. */
public class IdentityPrefs {
    /**
     * Looked up on every call rather than cached; the platform returns the same object for the
     * same file name.
     */
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("identity", Context.MODE_PRIVATE);
    }

    public static String getChannel() { return prefs().getString("channel", null); }
    /**
     * Setters use apply(), so the write reaches disk later but getters see it at once.
     */
    public static void setChannel(String channel) { prefs().edit().putString("channel", channel).apply(); }
    public static boolean isPresetChannelChecked() { return prefs().getBoolean("preset_channel_checked", false); }
    public static void setPresetChannelChecked(boolean checked) { prefs().edit().putBoolean("preset_channel_checked", checked).apply(); }
    public static String getDeviceId() { return prefs().getString("device_id", null); }
    public static void setDeviceId(String id) { prefs().edit().putString("device_id", id).apply(); }
    public static boolean hasVerifyId() { return prefs().getBoolean("has_verify_id", false); }
    public static void setHasVerifyId(boolean has) { prefs().edit().putBoolean("has_verify_id", has).apply(); }
    public static String getVerifyId() { return prefs().getString("verify_id", null); }
    public static void setVerifyId(String id) { prefs().edit().putString("verify_id", id).apply(); }
}
