package com.qihoo.browser.browser.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Asks for runtime permissions; the callback hears at once when they are already held. */
public class PermissionRequester {
    private static final PermissionRequester INSTANCE = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    callback.onRationale();
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, 1);
                }
                return;
            }
        }
        callback.onGranted();
    }
}
