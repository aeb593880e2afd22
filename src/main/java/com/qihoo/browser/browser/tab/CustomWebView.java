/*
 * The constructor turns on JavaScript, DOM storage, wide viewport and overview mode, so every view
 * starts with them before Tab applies the user's settings.
 */
package com.qihoo.browser.browser.tab;

import android.content.Context;

import com.qihoo.webkit.WebView;

/** The tab's web view: the engine's view with the app's default page settings. */
public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
    }
}
