/*
 * Checks the overlay app-op through the shared helper and opens a float-window list activity named
 * by package and class. The helper opens the app-details page instead if it doesn't resolve.
 */
package com.drabevia.sdk.mduisdk.permission.rom;

import android.content.Context;
import android.content.Intent;

/** Overlay permission on ColorOS. */
public class FourthLegacyRomPermission {
    public static boolean check(Context context) {
        return RomPermission.checkOp(context);
    }

    public static void request(Context context) {
        RomPermission.open(context, new Intent().setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
    }
}
