// Stand-in for the X5 web engine's obfuscated WebViewClient "v" (com.tencent.smtt.sdk): the two
// shouldOverrideUrlLoading forms, called by the stand-in WebView.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.b.p;

public class v {
    public boolean a(WebView view, p request) {
        return false;
    }

    public boolean a(WebView view, String url) {
        return false;
    }
}
