/*
 * Checks by package name whether an app is installed, through one shared instance.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Installed apps. */
public class PackageHelper {
    public static final PackageHelper instance = new PackageHelper();

    public boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters. NameNotFoundException means not installed;
            // any other exception reaches the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
