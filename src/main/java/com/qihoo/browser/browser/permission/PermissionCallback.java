/*
 * Outcomes of a runtime permission request; every method does nothing by default, so a subclass
 * overrides only those it needs. PermissionRequester reports through onGranted, onDenied and
 * onRationale.
 */
package com.qihoo.browser.browser.permission;

/** What a permission request ends in. */
public abstract class PermissionCallback {
    public void onGranted() { }

    public void onDenied(String permission) { }

    public void onRationale() { }


    public void onPermissionGranted() { }

    /** The user refused this permission. */
    public void onPermissionDenied(String permission) { }

    /** The user refused before: the app should say why it needs the permission. */
    public void showPermissionRationale() { }
}
