/*
 * Wraps platform queries for media scanning, memory, keyguard state, device identifiers and font
 * behavior. The IMEI is cached in a static field shared by all callers and guarded by a lock,
 * after API-level and permission checks decide whether the telephony service is queried at all.
 * The nid is persisted in PrefStore: initNid produces and saves it, while getNid only reads what
 * is saved, so initNid must run first for getNid to return a value.
 */
package com.qihoo.browser.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.settings.PrefStore;
import com.qihoo.common.base.Md5Util;
import com.qihoo.common.base.device.DeviceHelper;
import com.qihoo.common.base.log.Logger;
import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.webkit.extension.WebViewStaticsExtension;

public class SystemUtils {
    /**
     * Shared IMEI cache; empty means not yet read, and once set it is never cleared.
     */
    private static String imei = "";
    private static final Object imeiLock = new Object();
    private static String nid;

    public static void scanFile(String path) {
        // Passes no MIME type, so the scanner infers it from the file extension.
        scanFile(path, null);
    }

    /**
     * Scanning of a given disk path. Each call has its own connection, which its callbacks use
     * and which its completed scan disconnects.
     */
    public static void scanFile(String path, final String mimeType) {
        // A one-element array lets the anonymous client reach the connection, which can only be
        // created after the client exists.
        final MediaScannerConnection[] mediaScannerConnection = new MediaScannerConnection[1];
        MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {

            // Connecting is asynchronous, so the scan is requested here rather than right after
            // connect().
            public void onMediaScannerConnected() {
                if (mediaScannerConnection[0] != null
                        && mediaScannerConnection[0].isConnected()) {
                    mediaScannerConnection[0].scanFile(path, mimeType);
                }
            }

            // This callback's path parameter shadows the outer path and is not used.
            public void onScanCompleted(String path, Uri uri) {
                if (mediaScannerConnection[0] != null
                        && mediaScannerConnection[0].isConnected()) {
                    mediaScannerConnection[0].disconnect();
                }
            }

        };
        mediaScannerConnection[0] =
                new MediaScannerConnection(AppContext.getContext(), client);
        mediaScannerConnection[0].connect();
    }

    public static final long getTotalMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mi);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Converts bytes to megabytes with integer division: 3,221,225,472 bytes gives
                // 3072. Below Jelly Bean 0 is returned, as on any failure; with no ActivityManager
                // the untouched MemoryInfo also yields 0.
                return mi.totalMem / 1024 / 1024;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static boolean isKeyguardLocked(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                // Returns false when the service is missing or the call throws, so callers see an
                // unknown state as unlocked.
                return keyguardManager.isKeyguardLocked();
            }
        } catch (Throwable e) {

        }

        return false;
    }

    /**
     * needDefaultImei is unboxed, so a null argument throws NullPointerException.
     */
    public static final String getImei(Context context, Boolean needDefaultImei) {
        // From Android 10 on, the telephony service is not queried; the flag alone picks the
        // placeholder or an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger.warn("imei_get", "SDK_INT ==  "+ Build.VERSION.SDK_INT +", imei ==" + (needDefaultImei ? "360_DEFAULT_IMEI" : ""));
            return needDefaultImei ? "360_DEFAULT_IMEI" : "";
        }
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Logger.warn("imei_get", "没有 READ_PHONE_STATE 权限 imei ==" + (needDefaultImei ? "360_DEFAULT_IMEI" : ""));
            return needDefaultImei ? "360_DEFAULT_IMEI" : "";
        }
        // The lock keeps concurrent callers from querying the telephony service twice; the first
        // non-empty value is shared by every later call.
        synchronized (imeiLock) {
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    if (tm != null && tm.getDeviceId() != null) {
                        imei = tm.getDeviceId();
                    } else {
                        // Only on Android 9 is a missing device id cached as the placeholder,
                        // which stops further queries; on older versions it stays empty and is
                        // retried on the next call.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                            imei = "360_DEFAULT_IMEI";
                        }
                    }
                    Logger.info("imei_get", "从系统获取 imei ==" + imei);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Past the checks, an empty result returns the placeholder even when needDefaultImei is
        // false.
        if (TextUtils.isEmpty(imei)) {
            return "360_DEFAULT_IMEI";
        }
        Logger.warn("imei_get", "从系统获取到了 imei ==" + imei);

        return imei;
    }

    /**
     * Neither cached nor permission-checked: a SecurityException or any other exception yields an
     * empty string instead of the MD5 hash.
     */
    public static final String getEncryptedImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && !TextUtils.isEmpty(tm.getDeviceId())) {
                return Md5Util.md5(tm.getDeviceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if (wifiMgr != null) {
                wifiInfo = wifiMgr.getConnectionInfo();
            }
            // Returns the placeholder when Wi-Fi is unavailable or any call throws, so the result
            // is never null.
            if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
                return wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "360_DEFAULT_MAC";
    }

    public static boolean shouldFollowSystemFont() {
        // The user setting wins; otherwise the WebView extension's tri-state answer decides, with
        // 0 deferring to the build checks in isSpecialDevice.
        if (AppSettings.BrowserSettings.isSystemFontDisabled()) {
            return false;
        }
        switch (WebViewStaticsExtension.canFollowSystemFont()) {
            case -1:
                return false;
            case 0:
                return isSpecialDevice();
            case 1:
                return true;
            default:
                // Any value other than -1, 0 or 1 throws instead of choosing a default.
                throw new RuntimeException("unknown exception!");
        }
    }

    private static boolean isSpecialDevice() {
        // True when any one of the four DeviceHelper build checks holds.
        return DeviceHelper.isCustomRom() || DeviceHelper.isPresetBuild() || DeviceHelper.isOemBuild() || DeviceHelper.isPartnerBuild();
    }

    public static String GetCurrentThreadJavaStack()
    {
        StringBuilder csStack = new StringBuilder();
        try{
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            if(ste != null)
            {
                // Starting at index 3 drops the first three frames, which on Android are the
                // capture calls and this method, so the caller comes first; each frame ends with
                // CRLF.
                for(int i = 3 ; i < ste.length; i++)
                {
                    csStack.append(ste[i].toString());
                    csStack.append("\r\n");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return csStack.toString();
    }

    public static void initNid(Context context) {
        // A value already saved wins, and the device SDK is not called.
        nid = PrefStore.getInstance().getString("nid_new","");
        if (!TextUtils.isEmpty(nid)) {
            return;
        }
        try {
            // The id is saved before the field is set; if the SDK throws, nid keeps the empty
            // string read from PrefStore and nothing is saved, so a later initNid retries.
            String id = QHDevice.getDeviceId(context, 22);
            PrefStore.getInstance().putString("nid_new",id);
            nid = id;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static String getNid() {
        // Only reads PrefStore and never generates an id, so the result stays empty until initNid
        // has saved one.
        if (TextUtils.isEmpty(nid)) {
            nid = PrefStore.getInstance().getString("nid_new","");
        }
        return nid;
    }
}
