// Stand-in for the vendor's web engine request (com.qihoo.webkit.WebResourceRequest): the URL of a
// failed load and whether it was the page itself.
package com.qihoo.webkit;

public class WebResourceRequest {
    private final String mUrl;
    private final boolean mForMainFrame;

    public WebResourceRequest(String url, boolean forMainFrame) {
        mUrl = url;
        mForMainFrame = forMainFrame;
    }

    public String getUrl() { return mUrl; }

    public boolean isForMainFrame() { return mForMainFrame; }
}
