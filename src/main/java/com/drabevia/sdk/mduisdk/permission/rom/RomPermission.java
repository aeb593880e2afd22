/*
 * Gives the per-ROM permission classes two shared steps. The first is a reflective app-op query
 * for the overlay permission. The second launches a settings screen, falling back to a default
 * page when it is absent.
 */
package com.drabevia.sdk.mduisdk.permission.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/** Shared by the ROM permission classes: the overlay app-op check and opening a ROM's permission page. */
class RomPermission {
    /** The system's app-op number for drawing over other apps. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    static boolean checkOp(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The int-op overload of checkOp isn't in the public API, so it is found by
            // reflection. Any failure, including a missing method or a denied call, returns false,
            // meaning not granted.
            Method check = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call, getCallingUid returns this process's own uid, so the query is
            // about this app.
            return (int) check.invoke(ops, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("RomPermission", Log.getStackTraceString(e));
            return false;
        }
    }

    /** Opens the ROM's page, or the app's settings page when the ROM has none. */
    static void open(Context context, Intent intent) {
        // NEW_TASK lets a non-activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the ROM screen isn't on this device, this app's details page opens instead, so
        // startActivity doesn't throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
