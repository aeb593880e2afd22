package com.qihoo.browser.browser.permission;

/** What a permission request ends in. */
public abstract class PermissionCallback {
    public void onGranted() { }

    public void onDenied(String permission) { }

    public void onRationale() { }
}
