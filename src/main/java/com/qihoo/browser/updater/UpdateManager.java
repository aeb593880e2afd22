/*
 * Singleton that asks the update service for a newer release and downloads its package.
 * checkUpdate and startDownload each do their network work on a new thread and then post to a
 * main-thread handler. Only that handler updates mLatestInfo and mDownloadedInfo, clears mChecking
 * and calls the listeners. startDownload acts on whatever the last finished check stored, so a
 * check must complete first. setManualCheck decides whether that check honours a skipped version.
 */
package com.qihoo.browser.updater;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.util.SystemInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the update service (the "service_url" setting) for a newer release and downloads its package;
 * listeners hear the results on the main thread.
 */
public class UpdateManager {
    private static final String KEY_IGNORED_VERSION = "update_ignored_version";
    private static UpdateManager sInstance;

    /**
     * Bound to the main looper, so listener callbacks and the result fields are handled on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The callback loops iterate over a copy, so a listener may remove itself while it is being
     * called.
     */
    private final List<UpdateListener> mListeners = new ArrayList<>();
    /**
     * Set on the caller's thread when a check starts. Cleared on the main thread when the check
     * ends, whether it succeeded or failed.
     */
    private volatile boolean mChecking;
    /**
     * Read on the check thread. When true, a release matching the skipped version is still
     * reported.
     */
    private boolean mManualCheck;
    private BrowserUpdateInfo mLatestInfo;
    private BrowserUpdateInfo mDownloadedInfo;

    /** What a check or a download tells its listeners. */
    public abstract static class UpdateListener {
        /** A check found nothing to install (complete false), or a package is downloaded (complete true). */
        public void onSuccess(boolean autoStartDownloadWhenConn3G, boolean complete) { }

        public void onError(boolean startFromSetting, String errMsg) { }

        /** info: the newer release, or null when the running version is the latest. */
        public void onResult(boolean startFromSetting, BrowserUpdateInfo info) { }
    }

    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) sInstance = new UpdateManager();
        return sInstance;
    }

    /** The downloaded package of the latest release, if one is complete. */
    public BrowserUpdateInfo getDownloadedInfo() {
        return mDownloadedInfo;
    }

    public BrowserUpdateInfo getLatestInfo() {
        return mLatestInfo;
    }

    public void addListener(UpdateListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        mListeners.remove(listener);
    }

    public boolean isChecking() {
        return mChecking;
    }

    public void setManualCheck(boolean manual) {
        mManualCheck = manual;
    }

    /** The user chose to skip this release: later checks that are not manual do not offer it. */
    public static void ignoreVersion(BrowserUpdateInfo info) {
        // Stores only the version name, so a later release with a different name is offered again.
        AppSettings.BrowserSettings.edit().putString(KEY_IGNORED_VERSION, info.versionName).apply();
    }

    public void checkUpdate() {
        mChecking = true;
        new Thread(() -> {
            try {
                // Example: version code 120 and name 9.1 give
                // <service_url>/update?code=120&version=9.1.
                String url = serviceUrl() + "/update?code=" + SystemInfo.getVersionCode()
                        + "&version=" + SystemInfo.getVersionName();
                JSONObject answer = new JSONObject(new String(get(url), "UTF-8"));
                BrowserUpdateInfo info = null;
                // An answer without versionName means there is no newer release. Once versionName
                // is present, versionCode, url and fileSize are required, and a missing one
                // throws, which ends in onError instead of onResult.
                if (answer.has("versionName")) {
                    info = new BrowserUpdateInfo();
                    info.versionCode = answer.getInt("versionCode");
                    info.versionName = answer.getString("versionName");
                    info.description = answer.optString("description");
                    info.extraInfo = answer.optString("extraInfo", null);
                    info.url = answer.getString("url");
                    info.fileSize = answer.getString("fileSize");
                    String ignored = AppSettings.BrowserSettings.prefs().getString(KEY_IGNORED_VERSION, null);
                    // A skipped release is reported as null, exactly like being up to date, unless
                    // the check is manual.
                    if (!mManualCheck && TextUtils.equals(ignored, info.versionName)) info = null;
                }
                BrowserUpdateInfo result = info;
                mHandler.post(() -> {
                    mChecking = false;
                    // Replaced on every successful check, even with null, so a later startDownload
                    // does nothing when no release was found.
                    mLatestInfo = result;
                    for (UpdateListener l : new ArrayList<>(mListeners)) l.onResult(true, result);
                });
            } catch (Exception e) {
                mHandler.post(() -> {
                    mChecking = false;
                    for (UpdateListener l : new ArrayList<>(mListeners)) l.onError(true, String.valueOf(e));
                });
            }
        }).start();
    }

    /** Downloads the latest release's package into the app's cache; listeners hear onSuccess(false, true). */
    public void startDownload() {
        // Read once, so a check that finishes during the download does not change which release is
        // saved.
        BrowserUpdateInfo info = mLatestInfo;
        if (info == null) return;
        new Thread(() -> {
            try {
                // The file is named after the version name, so downloading the same release again
                // overwrites the earlier package.
                File file = new File(AppContext.getContext().getCacheDir(), "browser_" + info.versionName + ".apk");
                try (OutputStream out = new FileOutputStream(file)) {
                    // get holds the whole package in memory before it is written in one piece.
                    out.write(get(info.url));
                }
                // These fields are set on the object mLatestInfo also holds, before the main
                // thread publishes it as mDownloadedInfo.
                info.filePath = file.getAbsolutePath();
                info.isDownloadComplete = true;
                mHandler.post(() -> {
                    mDownloadedInfo = info;
                    for (UpdateListener l : new ArrayList<>(mListeners)) l.onSuccess(false, true);
                });
            } catch (Exception e) {
                // A failed download leaves mDownloadedInfo unchanged. The file opened above may
                // remain in the cache.
                mHandler.post(() -> {
                    for (UpdateListener l : new ArrayList<>(mListeners)) l.onError(true, String.valueOf(e));
                });
            }
        }).start();
    }

    /** The address of the update and rules service, from the settings store. */
    public static String serviceUrl() {
        return AppSettings.BrowserSettings.prefs().getString("service_url", "");
    }

    /** The body of a GET request to url. */
    public static byte[] get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws before the body is read, and callers report it as
            // an error.
            if (conn.getResponseCode() != 200) throw new Exception("HTTP " + conn.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs on success and on exception alike.
            conn.disconnect();
        }
    }
}
