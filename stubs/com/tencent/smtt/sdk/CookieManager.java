// Stand-in for the X5 web engine's CookieManager (com.tencent.smtt.sdk): passed to the system one.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        android.webkit.CookieManager.getInstance()
                .setAcceptThirdPartyCookies((android.webkit.WebView) webView.getView(), accept);
    }
}
