/*
 * Checks the overlay app-op through the shared helper and opens the security app's per-app screen
 * for this package. The helper falls back to the app-details page when that screen is missing.
 */
package com.drabevia.sdk.mduisdk.permission.rom;

import android.content.Context;
import android.content.Intent;

/** Overlay permission on Flyme. */
public class CustomOverlayRomPermission {
    public static boolean check(Context context) {
        return RomPermission.checkOp(context);
    }

    public static void request(Context context) {
        RomPermission.open(context, new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", context.getPackageName()));
    }
}
