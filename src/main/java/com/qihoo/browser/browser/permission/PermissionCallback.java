package com.qihoo.browser.browser.permission;

/** The outcome of a permission request: granted; denied (show why it is needed); an error for a permission. */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();

    void onPermissionError(String permission);
}
