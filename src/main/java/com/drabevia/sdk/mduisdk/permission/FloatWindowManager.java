/*
 * Checks and requests the permission to draw over other apps, choosing a path by Android version
 * and detected ROM. On versions below M, the checks go through a fixed chain of RomChecker tests
 * that hand off to ROM-specific classes, with a vivo content-provider lookup as the last check. On
 * M and later, or when no branch matched, the check falls back to Settings.canDrawOverlays, and
 * the request opens the system overlay screen. The instance methods are reached through a lazily
 * created singleton, while the settings and provider helpers are static.
 */
package com.drabevia.sdk.mduisdk.permission;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.drabevia.sdk.mduisdk.permission.rom.CustomOverlayRomPermission;
import com.drabevia.sdk.mduisdk.permission.rom.FirstLegacyRomPermission;
import com.drabevia.sdk.mduisdk.permission.rom.FourthLegacyRomPermission;
import com.drabevia.sdk.mduisdk.permission.rom.RomChecker;
import com.drabevia.sdk.mduisdk.permission.rom.SecondLegacyRomPermission;
import com.drabevia.sdk.mduisdk.permission.rom.ThirdLegacyRomPermission;
import com.drabevia.sdk.mduisdk.rom.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes the fully
     * built instance to other threads.
     */
    private volatile static FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * 跳转到系统悬浮窗设置
     */
    public static void openOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        // Reads the ACTION_MANAGE_OVERLAY_PERMISSION constant through reflection and uses its
        // value as the intent action. A missing field surfaces as the declared exception.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI tells the settings screen to open directly on this app's entry.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 从 iQOO 安全中心读取悬浮窗授权模式，查不到时改查 vivo 权限管理
     */
    public static int getFloatWindowMode(Context context) {
        String pckName = context.getPackageName();
        Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pckName};
        // A null cursor means the first provider is not present. In that case, and when it has no
        // row for this package, the vivo provider is queried instead.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        Log.e("devlog","packageName:"+pckName);
        if (cursor != null) {
            cursor.getColumnNames();
            if (cursor.moveToFirst()) {
                int mode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                cursor.close();
                return mode;
            }
            cursor.close();
            return queryFloatWindowMode(context);
        }else{
            return queryFloatWindowMode(context);
        }

    }

    /**
     * Each wrapper below delegates to its ROM class. Which one runs is decided by the RomChecker
     * chains in hasFloatWindowPermission and requestFloatWindowPermission.
     */
    private boolean checkSecondLegacyRom(Context context) {
        return SecondLegacyRomPermission.check(context);
    }

    private boolean checkFirstLegacyRom(Context context) {
        return FirstLegacyRomPermission.check(context);
    }

    private boolean checkCustomOverlayRom(Context context) {
        return CustomOverlayRomPermission.check(context);
    }

    private boolean checkThirdLegacyRom(Context context) {
        return ThirdLegacyRomPermission.check(context);
    }

    private boolean checkFourthLegacyRom(Context context) {
        return FourthLegacyRomPermission.check(context);
    }

    /**
     * 通过 Settings.canDrawOverlays 检测
     */
    private boolean checkOverlayCompat(Context context) {
        // A custom overlay ROM is checked by its own class even on M and later, before the
        // standard API is considered.
        if (RomChecker.isCustomOverlayRom()) {
            return checkCustomOverlayRom(context);
        }
        // Starts as true, so below M, or when the reflective call throws, the app is treated as
        // already holding the permission.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("FloatWindowManager", Log.getStackTraceString(e));
            }
        }
        return result;
    }


    private void requestThirdLegacyRom(Context context) {
        ThirdLegacyRomPermission.request(context);
    }

    private void requestSecondLegacyRom(Context context) {
        SecondLegacyRomPermission.request(context);
    }

    private void requestCustomOverlayRom(Context context) {
        CustomOverlayRomPermission.request(context);
    }

    private void requestFirstLegacyRom(Context context) {
        FirstLegacyRomPermission.request(context);
    }

    private void requestFourthLegacyRom(Context context) {
        FourthLegacyRomPermission.request(context);
    }

    private void requestOverlayCompat(Context context) {
        // Below M on other ROMs this does nothing, since neither branch applies.
        if (RomChecker.isCustomOverlayRom()) {
            requestCustomOverlayRom(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                openOverlaySettings(context);
            } catch (Exception e) {
                Log.e("FloatWindowManager", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns 1 when the provider is missing or has no row for this package. Because
     * hasFloatWindowPermission treats only mode 0 as granted, a missing record counts as not
     * granted.
     */
    private static int queryFloatWindowMode(Context context) {
        String pckName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pckName};
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int mode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                cursor.close();
                return mode;
            }
            cursor.close();
            return 1;
        }
        return 1;
    }

    public boolean hasFloatWindowPermission(Context context) {
        // Only the first matching branch runs, so the order of the RomChecker tests decides which
        // check a device gets. A pre-M device that matches none, including a vivo one, falls
        // through to checkOverlayCompat. That method returns true there unless the ROM is a custom
        // overlay ROM.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomChecker.isFirstLegacyRom()) {
                return checkFirstLegacyRom(context);
            } else if (RomChecker.isCustomOverlayRom()) {
                return checkCustomOverlayRom(context);
            } else if (RomChecker.isSecondLegacyRom()) {
                return checkSecondLegacyRom(context);
            } else if (RomChecker.isThirdLegacyRom()) {
                return checkThirdLegacyRom(context);
            } else if (RomChecker.isFourthLegacyRom()) {
                return checkFourthLegacyRom(context);
            } else if (RomUtils.isVivo()) {
                // A mode of 0 from either vivo provider counts as granted. Any other value,
                // including the default 1, means not granted.
                return getFloatWindowMode(context) == 0;
            }
        }
        return checkOverlayCompat(context);
    }

    /**
     * 浮窗申请
     */
    public void requestFloatWindowPermission(Context context) {
        // The pre-M chain has no vivo branch, so a pre-M device that matches no RomChecker test
        // gets no request at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomChecker.isFirstLegacyRom()) {
                requestFirstLegacyRom(context);
            } else if (RomChecker.isCustomOverlayRom()) {
                requestCustomOverlayRom(context);
            } else if (RomChecker.isSecondLegacyRom()) {
                requestSecondLegacyRom(context);
            } else if (RomChecker.isThirdLegacyRom()) {
                requestThirdLegacyRom(context);
            } else if (RomChecker.isFourthLegacyRom()) {
                requestFourthLegacyRom(context);
            }
        } else {
            requestOverlayCompat(context);
        }
    }
}
