package com.qihoo.browser.browser.permission;

/**
 * What a permission request ends in. The requester calls onGranted / onDenied / onRationale; callers that
 * override the longer names (onPermissionGranted...) are reached through them.
 */
public abstract class PermissionCallback {
    public void onGranted() { onPermissionGranted(); }

    public void onDenied(String permission) { onPermissionDenied(permission); }

    public void onRationale() { showPermissionRationale(); }

    public void onPermissionGranted() { }

    /** The user refused this permission. */
    public void onPermissionDenied(String permission) { }

    /** The user refused before: the app should say why it needs the permission. */
    public void showPermissionRationale() { }
}
