/*
 * Stateless helpers: logging gated on SystemInfo's debug flag, screen size from the context's
 * display metrics, a full-screen test on the window flags, extension parsing, free external
 * storage, and a query string for feedback. Each call reads current values and nothing is cached.
 */
package com.qihoo.browser.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qihoo.common.base.device.DeviceHelper;

/** Small helpers shared by the screens: screen size, full screen, file extensions, storage, URL parameters. */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    public static void log(String msg) {
        // The message is built by the caller either way; only the Log call is skipped when the
        // debug flag is off.
        if (isDebug()) Log.d(TAG, msg);
    }

    public static boolean isDebug() { return SystemInfo.debug(); }

    /** True on the devices whose dialogs need the fixed two-line message. */
    public static boolean checkDevice() { return DeviceHelper.isCustomRom(); }

    public static int getScreenWidth(Context context) {
        // Pixel values from the context's resources, which follow the current orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isFullScreen(Context context) {
        // A context that is not an Activity has no window to inspect here, so it counts as not
        // full screen.
        if (!(context instanceof Activity)) return false;
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The extension of a file name or URL path, lower case, without the dot; "" when it has none. */
    public static String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) return "";
        // Query and fragment are cut off first, so "x/b.PDF?v=1.2#t" yields "pdf" rather than "2".
        int end = name.length();
        int q = name.indexOf('?');
        if (q >= 0) end = q;
        int hash = name.indexOf('#');
        if (hash >= 0 && hash < end) end = hash;
        String path = name.substring(0, end);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash and must not be the final character. So
        // "dir.v2/file" gives "", "a." gives "" and "name" gives "" (both indexes are -1), while
        // ".bashrc" gives "bashrc".
        if (dot <= slash || dot == path.length() - 1) return "";
        return path.substring(dot + 1).toLowerCase();
    }

    /** Free bytes on external storage. */
    public static long getAvailableStorage() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The app's version and channel as URL parameters for the feedback page. */
    public static String getUrlParams(Context context) {
        // The values are joined as SystemInfo returns them, with no URL encoding, and a null
        // channel appears as the text "null".
        return "?ver=" + SystemInfo.getVersionName() + "&chl=" + SystemInfo.getChannel();
    }
}
