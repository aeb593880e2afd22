/*
 * Checks the overlay app-op through the shared helper and opens the app-details settings action,
 * restricted to the settings package. The helper substitutes this app's details page when nothing
 * resolves.
 */
package com.drabevia.sdk.mduisdk.permission.rom;

import android.content.Context;
import android.content.Intent;

/** Overlay permission on 360 OS. */
public class ThirdLegacyRomPermission {
    public static boolean check(Context context) {
        return RomPermission.checkOp(context);
    }

    public static void request(Context context) {
        RomPermission.open(context, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setPackage("com.android.settings"));
    }
}
