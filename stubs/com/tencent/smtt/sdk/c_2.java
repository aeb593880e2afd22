// Stand-in for the X5 web engine's obfuscated DownloadListener (com.tencent.smtt.sdk).
package com.tencent.smtt.sdk;

public interface c_2 {
    void a(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
