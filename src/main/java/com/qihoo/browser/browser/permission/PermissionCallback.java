package com.qihoo.browser.browser.permission;

/** The answer to a PermissionRequester request. */
public abstract class PermissionCallback {
    public abstract void onPermissionGranted();

    /** The user refused this permission. */
    public abstract void onPermissionDenied(String permission);

    /** The user refused before: the app should say why it needs the permission. */
    public abstract void showPermissionRationale();
}
