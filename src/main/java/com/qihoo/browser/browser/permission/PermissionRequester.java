package com.qihoo.browser.browser.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Asks for runtime permissions and hands the user's answer to a PermissionCallback. */
public class PermissionRequester {
    public static final String TAG = "permission_requester";
    private static final PermissionRequester INSTANCE = new PermissionRequester();

    public static PermissionRequester get() {
        return INSTANCE;
    }

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        if (activity == null) return;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        for (String permission : missing) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                callback.showPermissionRationale();
                return;
            }
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[0]);
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** Headless fragment that asks the system and receives its answer. */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    callback.onPermissionDenied(permissions[i]);
                    return;
                }
            }
            callback.onPermissionGranted();
        }
    }
}
