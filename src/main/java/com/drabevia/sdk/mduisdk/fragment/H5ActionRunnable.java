/*
 * Runs one JavaScript action in a WebView, posted to the UI thread by
 * BaseWebFragment.callH5Action. From KitKat it uses evaluateJavascript with an H5ResponseCallback
 * that logs the result; older versions use loadUrl with the javascript: prefix, which returns
 * nothing.
 */
package com.drabevia.sdk.mduisdk.fragment;

import android.os.Build;

import com.drabevia.sdk.mduisdk.util.LogUtil;
import com.tencent.smtt.sdk.WebView;

class H5ActionRunnable implements Runnable {

    /**
     * Package-visible so that H5ResponseCallback can include the action text in its log.
     */
    final String action;
    final WebView webView;

    H5ActionRunnable(BaseWebFragment fragment, WebView webView, String action) {
        this.webView = webView;
        this.action = action;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + action, new H5ResponseCallback(this));
        } else {
            LogUtil.debug("BaseFragment", "callH5Action action:" + action);
            webView.loadUrl("javascript:" + action);
        }
    }
}
