package com.qihoo.browser.browser.permission;

/** The answer to a PermissionRequester request (callers override either set of names). */
public abstract class PermissionCallback {
    public void onPermissionGranted() { onGranted(); }

    /** The user refused this permission. */
    public void onPermissionDenied(String permission) { onDenied(permission); }

    /** The user refused before: the app should say why it needs the permission. */
    public void showPermissionRationale() { onRationale(); }

    public void onGranted() { }

    public void onDenied(String permission) { }

    public void onRationale() { }
}
