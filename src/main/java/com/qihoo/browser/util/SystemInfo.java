/*
 * Answers app-wide questions about the build, device and storage through static methods, caching
 * most answers in static fields filled on first use. The channel comes from stored preferences, a
 * preset system file or a bundled asset, and the resolved value is shared by both channel getters
 * and by URL tagging. Device and verification ids are looked up in memory, then in identity
 * preferences, and only then derived and written back, so later launches reuse the first result.
 * Storage paths are built under external storage and kept once computed.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.plugin.PluginStorage;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.settings.identity.IdentityPrefs;
import com.qihoo.common.base.Md5Util;
import com.qihoo.common.base.device.DeviceHelper;
import com.qihoo.common.base.device.DeviceIdConfig;
import com.qihoo.common.base.log.Logger;
import com.qihoo.common.base.util.DeviceIdUtils;
import com.qihoo.common.base.util.HashHelper;
import com.qihoo.sdk.report.QHStatAgent;
import com.truefruit.browser.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * This class provides access to build-specific configuration details.
 */
public class SystemInfo {

    private static final String TAG = "SystemInfo";

    public static final boolean DEBUG = false;

    public static final String DEFAULT_VALUE = "unknown";
    private static final String DEFAULT_CHANNEL_ID = "360wireless";

    /**
     * -1 marks the value as not yet read; getDensity and updateDimension fill it.
     */
    private static float density = -1;

    public static int HOST_API_VERSION = 1;

    /**
     * Shared by getChiefChannel and getMinorChannel; once either sets it, both return it without
     * consulting preferences or files again.
     */
    private static String channel;

    public static final String PRESET_CHANNEL_FILE_URL = "system/etc/com_qihoo_browser_os_channel.txt";

    public static final String BIND_PC_URL = "http://api.mobile.example/bind/create";

    public static final String BIND_PC_URL_NEW = "https://interflow.desktop.example/?method=index.dealscan";

    public static final String CONTENT_URL = "http://portal.example/lattice/master_all.js";

    public static final String CONFIG_FILE_URL = "http://c.mobile.example/c/v2";

    public static final String EXTRA_CREATE_NEW_TAB = "create_new_tab";

    //sign that come from restore window
    public static final String EXTRA_FROM_RESTORE_ACTIVITY = "from_restore";

    private static String EXTERNAL_STORAGE_PATH_BASE;

    private static final String DEFAULT_IMEI = "360_DEFAULT_IMEI";

    private static final String DEFAULT_MAC = "360_DEFAULT_MAC";

    private static String sImei = DEFAULT_IMEI;

    private static String deviceId;

    private static String verifyId;

    /**
     * 0 means not loaded; getDensityDpi reloads it from the display metrics while it stays 0.
     */
    private static int densityDpi;

    private static String md5Imei;

    private static String imei;

    private static String product;

    private static String OAID;

    private static String wifiMac;

    private static String DOWNLOAD_ABSOLUTE_DIR;

    private static String SAVEPAGE_ABSOLUTE_DIR;

    private static String BARCODE_TMP_ABSOLUTE_DIR;

    private static String SCRWAL_ABSOLUTE_DIR;

    private static String TEMP_ABSOLUTE_DIR;

    private static String SAVE_IMAGE_ABSOLUTE_DIR;

    private static String SAVE_EXCEPTION_ABSOLUTE_DIR;

    private static String mBuildEnvNumber = "000";
    public static long mInstallTime = -1;

    /**
     * Switches the channel feature setting off when ChannelDemand reports a restriction; it never
     * switches it back on.
     */
    public static void init() {
        if (ChannelDemand.isRestricted()) {
            AppSettings.BrowserSettings.setChannelFeatureEnabled(false);
        }
    }

    /**
     * Reads the whole asset in one read sized by available(); any failure, including a missing
     * asset, returns null instead of throwing.
     */
    public static byte[] getAssetChannelData(Context _ctx) {
        InputStream ctxInputStream = null;
        byte[] _channelData = null;
        try {
            ctxInputStream = _ctx.getAssets().open("cid.dat");
            _channelData = new byte[ctxInputStream.available()];
            ctxInputStream.read(_channelData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (ctxInputStream != null) {
                try {
                    ctxInputStream.close();
                } catch (Exception e) {

                }
            }
        }
        return _channelData;
    }

    /**
     * Returns null when the asset is absent or cannot be decoded; surrounding whitespace, such as
     * a trailing newline, is trimmed.
     */
    public static String getChannelData(Context _ctx) {
        String _channel = null;
        byte[] _channelData = getAssetChannelData(_ctx);
        if (_channelData != null) {
            try {
                _channel = new String(_channelData, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.warn(TAG, "cbs.mBytes encoding error");
            }
        }
        Logger.debug(TAG, "channel = " + _channel);
        return _channel;
    }

    public static String getChannel() {
        // Preset builds may take their channel from the preset system file; other builds use only
        // preferences and the asset.
        return DeviceHelper.isPresetBuild() ? getMinorChannel() : getChiefChannel();
    }

    public static String getChiefChannel() {
        if (channel == null) {
            String temp = IdentityPrefs.getChannel();
            // A stored value equal to the default, ignoring case, counts as no value, so the asset
            // is read again; with no asset the default is stored again and this repeats on each
            // launch.
            if (temp != null && !temp.equalsIgnoreCase(DEFAULT_CHANNEL_ID)) {
                channel = temp;
            } else {
                temp = getChannelData(AppContext.getContext());
                // An empty or missing asset yields the default id, which is persisted like any
                // other channel.
                channel = TextUtils.isEmpty(temp) ? DEFAULT_CHANNEL_ID : temp;
                IdentityPrefs.setChannel(channel);
            }
        }
        return channel;
    }

    public static String getMinorChannel() {
        if (channel == null) {
            // The preset file is examined at most once per install: after the first attempt the
            // checked flag sends later launches straight to the preferences path.
            if (IdentityPrefs.isPresetChannelChecked()) {
                channel = getChiefChannel();
            } else {
                InputStream ins = null;
                File preset = new File(PRESET_CHANNEL_FILE_URL);
                if (preset.exists()) {
                    try {
                        ins = new FileInputStream(preset);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
                        String tempString;
                        // Only the first line is used; an empty file gives the default id.
                        tempString = reader.readLine();
                        channel = TextUtils.isEmpty(tempString) ? DEFAULT_CHANNEL_ID : tempString;
                        IdentityPrefs.setChannel(channel);
                    } catch (Exception e) {
                        // An unreadable preset file counts as none: prefs and the asset decide.
                        channel = getChiefChannel();
                    } finally {
                        try {
                            if (ins != null) {
                                ins.close();
                            }
                            // Set in finally so a failed read also counts as checked and the file
                            // is not tried again.
                            IdentityPrefs.setPresetChannelChecked(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    channel = getChiefChannel();
                }
            }
        }
        return channel;
    }

    public static String getDeviceId() {
        // An empty value, not just null, triggers the lookup, so an empty stored value is replaced
        // by a newly derived id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = IdentityPrefs.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                if (DeviceIdConfig.includeExtraId()) {
                    // The id is a hash of the IMEI and Wi-Fi MAC, plus the extra id when
                    // configured; both lookups return placeholder strings when the real value is
                    // unavailable, so the hash input is never empty.
                    deviceId = HashHelper.hash(SystemInfo.getImei(AppContext.getContext()) + SystemInfo.getWifiMac(AppContext.getContext()) + DeviceIdUtils.getExtraId());
                } else {
                    deviceId = HashHelper.hash(SystemInfo.getImei(AppContext.getContext()) + SystemInfo.getWifiMac(AppContext.getContext()));
                }
                IdentityPrefs.setDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    public static String getVerifyId() {
        if (TextUtils.isEmpty(verifyId)) {
            // The hasVerifyId flag guards the stored value and is only set together with a
            // non-empty value from QHStatAgent.
            if (IdentityPrefs.hasVerifyId()) {
                verifyId = IdentityPrefs.getVerifyId();
            }

            if (TextUtils.isEmpty(verifyId)) {
                try {
                    verifyId = QHStatAgent.getM2(AppContext.getContext());
                    if (!TextUtils.isEmpty(verifyId)) {
                        IdentityPrefs.setVerifyId(verifyId);
                        IdentityPrefs.setHasVerifyId(true);
                    } else {
                        // The fallback id is kept in memory only, not persisted, so a later launch
                        // asks QHStatAgent again.
                        verifyId = DeviceIdUtils.getFallbackId(AppContext.getContext());
                    }
                } catch (Throwable e) {
                    Logger.info(TAG, "getVerifyId", e);
                }
            }

        }

        return verifyId;
    }
    public static String getAndroidId() {
        return DeviceIdUtils.getAndroidId(AppContext.getContext());
    }

    public static String getAID() {
        String androidId = getAndroidId();
        // Returns an empty string, not a hash, when no Android ID is available.
        return TextUtils.isEmpty(androidId) ? "" : HashHelper.hash(androidId);
    }
    public static String getAAid() {
        // Unlike getAID, returns the unhashed Android ID.
        return getAndroidId();
    }


    /**
     * Fills both density fields at once, so calling getDensityDpi first also lets getDensity skip
     * its own load.
     */
    private static void updateDimension(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
    }

    public static int getDensityDpi() {
        if (densityDpi == 0) {
            updateDimension(AppContext.getContext().getResources());
        }
        return densityDpi;
    }

    public static String getM1() {
        // Passes false, so on Android 10 and later or without phone-state permission the hashed
        // input is an empty string rather than the placeholder that getDeviceId hashes.
        return HashHelper.hash(SystemUtils.getImei(AppContext.getContext(), false));
    }

    /**
     * Asks for the placeholder on failure, so the cached value is never empty and is looked up at
     * most once per process.
     */
    private static String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            imei = SystemUtils.getImei(context, true);
        }
        return imei;
    }

    public static String getMd5Imei() {
        if (TextUtils.isEmpty(md5Imei)) {
            // Same input as getM1, but hashed with MD5 and cached for the process.
            md5Imei = Md5Util.md5(SystemUtils.getImei(AppContext.getContext(), false));
        }
        return md5Imei;
    }

    /**
     * Unlike the no-argument getWifiMac, this queries WifiManager on every call without caching,
     * and returns DEFAULT_MAC when Wi-Fi is unavailable or any call throws.
     */
    public static final String getWifiMac(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getMacAddress() != null)
                return wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    public static boolean isLargeScreen() {
        Configuration config = AppContext.getContext().getResources().getConfiguration();
        // Masking keeps only the size bits; any size class at or above large counts, so
        // extra-large screens do too.
        int layoutSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            return true;
        return false;
    }

    public static String getExternalStoragePathBase() {
        if (EXTERNAL_STORAGE_PATH_BASE == null) {
            EXTERNAL_STORAGE_PATH_BASE = Environment.getExternalStorageDirectory().getPath() + "/zhenguo/";
        }
        return EXTERNAL_STORAGE_PATH_BASE;
    }

    public static String addChannelToUrl(String url) {
        // Each early return leaves the URL as given: a URL that already carries chl= is never
        // tagged twice, and the substring test skips parsing for unrelated URLs.
        if (url.contains("chl=")) {
            return url;
        }
        if (!url.contains("so.com")) {
            return url;
        }
        try {
            URL addrUrl = new URL(url);
            String host = addrUrl.getHost();
            // The host is tested again because the substring may have matched only the path or
            // query. A matching host with query q=a gets "&chl=" plus the channel appended; a URL
            // without a question mark gets "?chl=" instead.
            if (host.contains("so.com")) {
                url = url + (url.contains("?") ? "&" : "?") + "chl=" + getChannel();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return url;
    }

    public static boolean debug() {
        return false;
    }

    public static String getVersionName() {
        return "1.0.020";
    }

    public static int getVersionCode() {
        return 115;
    }

    public static String getProduct() {
        if (product == null)
            product = AppContext.getContext().getResources().getString(R.string.product_name);
        return product;
    }

    public static String getOAID() {
        if (OAID == null) {
            OAID = AppSettings.BrowserSettings.getOaid();
        }
        return OAID;
    }

    public static float getDensity() {
        if (density == -1) {
            density = AppContext.getContext().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static int getWidthPixels() {
        return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static String getModel() {
        String model = Build.MODEL;
        return (model != null) ? model : "";
    }

    public static String getWifiMac() {
        if (TextUtils.isEmpty(wifiMac)) {
            wifiMac = SystemUtils.getWifiMacAddress(AppContext.getContext());
        }
        return wifiMac;
    }

    public static final boolean isRoot() {
        boolean root = false;
        try {
            // Root is reported when an su binary exists at either system path; the result is
            // logged at warn level on every call.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                root = false;
            } else {
                root = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        Logger.warn(TAG, "root = " + root);
        return root;
    }

    public static String getDownloadAbsoluteDir() {
        // The directory getters compute their path once and reuse it, so the storage root is read
        // only on the first call.
        if (DOWNLOAD_ABSOLUTE_DIR == null) {
            DOWNLOAD_ABSOLUTE_DIR = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + "zhenguo" + File.separator + "download";
        }
        return DOWNLOAD_ABSOLUTE_DIR;
    }

    public static String getStoredBookMarkAbsoluteDir() {
        // Not cached, so the storage root is read on every call.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zhenguo" + File.separator + "bookmark/";
    }

    public static String getSavepageAbsoluteDir() {
        if (SAVEPAGE_ABSOLUTE_DIR == null) {
            SAVEPAGE_ABSOLUTE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zhenguo" + File.separator + "360screenshot/";
        }
        return SAVEPAGE_ABSOLUTE_DIR;
    }

    public static String getScrwalAbsoluteDir() {
        if (SCRWAL_ABSOLUTE_DIR == null) {
            // Resolves to the same directory as getSavepageAbsoluteDir.
            SCRWAL_ABSOLUTE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zhenguo" + File.separator + "360screenshot/";
        }
        return SCRWAL_ABSOLUTE_DIR;
    }

    public static String getSaveImageAbsoluteDir() {
        if (SAVE_IMAGE_ABSOLUTE_DIR == null) {
            SAVE_IMAGE_ABSOLUTE_DIR = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "zhenguo"
                    + File.separator + "360PC/";
        }
        return SAVE_IMAGE_ABSOLUTE_DIR;
    }

    public static String getTempAbsoluteDir() {
        if (TEMP_ABSOLUTE_DIR == null) {
            TEMP_ABSOLUTE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "zhenguo"
                    + File.separator + ".picview_temp/";
        }
        return TEMP_ABSOLUTE_DIR;
    }

    public static String getSaveAnrAbsoluteDir() {
        if (SAVE_EXCEPTION_ABSOLUTE_DIR == null) {
            SAVE_EXCEPTION_ABSOLUTE_DIR = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "zhenguo"
                    + File.separator + "debug/anr/";
        }
        return SAVE_EXCEPTION_ABSOLUTE_DIR;
    }

    public static String getSaveBarcodeImageAbsoluteDir() {
        if (BARCODE_TMP_ABSOLUTE_DIR == null) {
            // Lives under the plugin storage root rather than external storage, and ends without a
            // trailing separator.
            BARCODE_TMP_ABSOLUTE_DIR = PluginStorage.getRootDir().getAbsolutePath() + "/360barcode";
        }
        return BARCODE_TMP_ABSOLUTE_DIR;
    }
}
