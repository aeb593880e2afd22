package com.qihoo.browser.browser.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Asks for runtime permissions; granted ones answer at once, others after the system dialog (onResult). */
public class PermissionRequester {
    private static final PermissionRequester instance = new PermissionRequester();
    private static final int REQUEST_CODE = 7301;
    private PermissionCallback pending;

    public static PermissionRequester get() {
        return instance;
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        if (activity == null) {
            callback.onPermissionError(permissions[0]);
            return;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pending = callback;
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        callback.onPermissionGranted();
    }

    /** The activity hands on its onRequestPermissionsResult. */
    public void onResult(int requestCode, int[] grants) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        PermissionCallback callback = pending;
        pending = null;
        for (int grant : grants) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionDenied();
                return;
            }
        }
        callback.onPermissionGranted();
    }
}
