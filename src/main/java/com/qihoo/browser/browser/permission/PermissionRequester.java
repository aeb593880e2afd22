/*
 * One shared requester checks which of the asked permissions are not yet held and ends each
 * request in exactly one callback outcome. When the system has to be asked, it adds a headless
 * RequestFragment that carries the callback and the missing permissions. The fragment starts the
 * system request in onCreate, removes itself when the answer comes, and then reports it.
 */
package com.qihoo.browser.browser.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: the callback hears at once when they are already held, the rationale
 * when the user refused before, else the user's answer to the system's request.
 */
public class PermissionRequester {
    public static final String TAG = "permission_requester";
    /**
     * getInstance and get return this same object, which holds no state.
     */
    private static final PermissionRequester INSTANCE = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public static PermissionRequester get() {
        return INSTANCE;
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        // A null activity ends the call without any callback.
        if (activity == null) return;
        List<String> missing = new ArrayList<>();
        // Only permissions not yet held are collected, so the system is asked just for those; an
        // empty array counts as all granted.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // The first missing permission that needs a rationale stops the request: the user is not
        // asked, and onRationale is not told which permission it was.
        for (String p : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                callback.onRationale();
                return;
            }
        }
        // The fields are set before the add because onCreate reads permissions to start the system
        // request.
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[0]);
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // Runs the add now, so onCreate and the system request start before request returns.
        activity.getFragmentManager().executePendingTransactions();
    }

    /** Headless fragment that asks the system and hands its answer to the callback. */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Request code 1 is not checked in the result; with no permissions set, nothing is
            // asked.
            if (permissions != null) requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment leaves its manager before the callback runs, so each request adds and
            // removes exactly one fragment.
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            // Only the first refused permission is reported; an empty grantResults array falls
            // through to onGranted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied(permissions[i]);
                    return;
                }
            }
            callback.onGranted();
        }
    }
}
