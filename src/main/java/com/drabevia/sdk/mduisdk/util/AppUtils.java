/*
 * Collects small static helpers for permission state, click debouncing, opening links and package
 * info. The permission checks combine the usage-stats app-op, the float-window manager and
 * TipActivity2's static tip counter.
 */
package com.drabevia.sdk.mduisdk.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.drabevia.sdk.mduisdk.Constants;
import com.drabevia.sdk.mduisdk.TipActivity2;
import com.drabevia.sdk.mduisdk.permission.FloatWindowManager;

public class AppUtils {
    /** Usage-access guides shown per day at most. */
    private static final int MAX_TIPS_PER_DAY = 2;
    /**
     * Starts far in the past so the first click is never fast. Halving keeps now - lastClick from
     * overflowing.
     */
    private static long lastClick = Long.MIN_VALUE / 2;

    public static boolean canRequestPermission(Activity activity) {
        // Compares TipActivity2's static counter with the cap; whether and when that counter
        // resets is up to TipActivity2.
        return TipActivity2.tipCount < MAX_TIPS_PER_DAY;
    }

    public static boolean hasPermission(Activity activity) {
        return hasUsageStatsPermission(activity);
    }

    public static boolean needUsageStatsPermission(Activity activity) {
        // Usage access exists from API 21 (LOLLIPOP); below that no grant is needed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasUsageStatsPermission(Activity activity) {
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT reads as not granted.
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasFloatWindowPermission(Activity activity) {
        return FloatWindowManager.getInstance().hasFloatWindowPermission(activity);
    }

    /** True for a second click within a second of the last. */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // now >= lastClick guards against a stored time later than now. Every call updates
        // lastClick, so clicks at 0, 900 and 1800 ms return false, true, true.
        boolean fast = now >= lastClick && now - lastClick < 1000;
        lastClick = now;
        return fast;
    }

    public static void recordPackage(Activity activity, String pkg) {
        PrefUtil.getInstance(activity).putString(Constants.KEY_RECORD_PKG, pkg);
    }

    public static void openDeepLink(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure, such as no app handling the scheme, is logged and otherwise ignored.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error("AppUtils", "openDeepLink " + url + ": " + e);
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (Exception e) {
            // A package that isn't installed gives an empty string rather than an exception.
            return "";
        }
    }
}
