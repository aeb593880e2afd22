// Stand-in for the X5 web engine's obfuscated WebResourceRequest "p" (com.tencent.smtt.export.external).
package com.tencent.smtt.export.external.b;

import android.net.Uri;
import android.webkit.WebResourceRequest;

public class p {
    private final WebResourceRequest request;

    public p(WebResourceRequest request) {
        this.request = request;
    }

    /** the request's URL */
    public Uri a() {
        return request.getUrl();
    }
}
