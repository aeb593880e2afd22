package com.qihoo.browser.browser.adblock;

import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.cloudconfig.items.AdFilterFileModel;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.updater.UpdateManager;
import com.qihoo.net.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** The ad filter: whether it runs, its rule files, and the count of ads it blocked. */
public class AdBlockManager {
    static final String KEY_ENABLED = "adblock_filter_enabled";
    static final String KEY_PATH = "adblock_filter_path";
    static final String KEY_CONTENT = "adblock_filter_content";
    static final String KEY_APPLIED = "adblock_applied_rules";
    static final String KEY_TODAY = "adblock_today_count";
    static final String KEY_DAY = "adblock_today_day";
    static final String KEY_TOTAL = "ad_statistics_count";

    private static SharedPreferences prefs() {
        return AppSettings.BrowserSettings.prefs();
    }

    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    public static void setFilterEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** Blocked-ad counts are kept while the filter runs. */
    public static boolean isStatisticsEnabled() {
        return isEnabled();
    }

    public static int getTodayAdCount() {
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        return today.equals(prefs().getString(KEY_DAY, "")) ? prefs().getInt(KEY_TODAY, 0) : 0;
    }

    public static long getTotalAdCount() {
        return prefs().getLong(KEY_TOTAL, 0L);
    }

    public static void clearStatistics() {
        prefs().edit().putInt(KEY_TODAY, 0).putLong(KEY_TOTAL, 0L).apply();
    }

    /** True when the engine's filter file is installed. */
    public static boolean isFilterInstalled() {
        String path = prefs().getString(KEY_PATH, null);
        return path != null && new File(path).isFile();
    }

    public static void setFilterPath(String path) {
        prefs().edit().putString(KEY_PATH, path).apply();
    }

    /** The user's extra rules (their address), null for none. */
    public static void setFilterContent(String content) {
        prefs().edit().putString(KEY_CONTENT, content).apply();
    }

    /** Fetches model's rule file into the app's files; the result is the saved file's path. */
    public static void download(AdFilterFileModel model, ResultCallback<String> callback) {
        new Thread(() -> {
            try {
                byte[] rules = UpdateManager.get(model.url);
                File dir = new File(AppContext.getContext().getFilesDir(), "adfilter");
                dir.mkdirs();
                File file = new File(dir, model.name);
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(rules);
                }
                callback.deliver(model.url, rules.length == 0 ? "" : file.getAbsolutePath(), null);
            } catch (Exception e) {
                callback.deliver(model.url, null, String.valueOf(e));
            }
        }).start();
    }

    /** Puts list[index]'s downloaded rules (at path) in force. */
    public static void applyFilter(List<AdFilterFileModel> list, int index, String path) {
        prefs().edit().putString(KEY_APPLIED, list.get(index).name + ":" + path).apply();
    }
}
