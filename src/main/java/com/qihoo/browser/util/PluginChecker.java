/*
 * Wraps the installed-package test in a DoriaRequest whose lambda takes a package name and yields
 * true or false.
 */
package com.qihoo.browser.util;

import android.content.pm.PackageManager;

import com.doria.request.DoriaRequest;
import com.qihoo.browser.AppContext;

/** Whether an app (by package name) is installed. */
public class PluginChecker {
    public static DoriaRequest<String, Boolean> checkInstalled() {
        return new DoriaRequest<>((emitter, packageName) -> {
            try {
                // Queries the app context's package manager. A missing package gives false, and
                // any other exception escapes the lambda.
                AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        });
    }
}
