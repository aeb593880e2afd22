/*
 * Checks the overlay app-op through the shared helper and opens the permission editor with this
 * package name as an extra. The helper falls back to the app-details page when that editor is
 * missing.
 */
package com.drabevia.sdk.mduisdk.permission.rom;

import android.content.Context;
import android.content.Intent;

/** Overlay permission on MIUI. */
public class FirstLegacyRomPermission {
    public static boolean check(Context context) {
        return RomPermission.checkOp(context);
    }

    public static void request(Context context) {
        RomPermission.open(context, new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.getPackageName()));
    }
}
