// Stand-in for the vendor's web engine view (com.qihoo.webkit.WebView), built on android.webkit.WebView:
// the engine's clients (WebViewClient, WebChromeClient) are handed the system view's callbacks; a video's address
// goes to the video player SDK stand-in.
package com.qihoo.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;

import com.qihoo.webkit.extension.WebSettingsExtension;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A video's address plays in the engine's video player (the player SDK, which keeps it in My videos). */
    @Override
    public void loadUrl(String url) {
        String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = ext == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (mime != null && mime.startsWith("video/")) {
            com.qihoo360.newsvideoplayer.VideoPlayer.play(url, getUrl(), getTitle(), 0, null);
        }
        super.loadUrl(url);
    }

    public WebSettingsExtension getWebSettingsExtension() {
        return WebSettingsExtension.get(getSettings());
    }

    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceError error) {
                client.onReceivedError(WebView.this, new WebResourceRequest(request.getUrl().toString(),
                        request.isForMainFrame()), new WebResourceError(error.getErrorCode(), String.valueOf(error.getDescription())));
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        super.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                client.onConsoleMessage(message.message(), message.lineNumber(), message.sourceId());
                // Returning true tells the system web view the message was handled, so it does not
                // also log it.
                return true;
            }
        });
    }

    /**
     * Writes the page shown (fetched again from its address) as a web archive (MHTML: one
     * multipart/related message holding the page's HTML) to path; the callback gets the path, or
     * null when the page could not be read or written.
     */
    public void saveWebArchive(final String path, boolean autoname, final ValueCallback callback) {
        // autoname is ignored, so path is always the file written; android.webkit.WebView instead
        // treats path as a folder when autoname is true and picks the file name itself.
        final String url = getUrl();
        final String title = getTitle();
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            String result = null;
            try {
                java.io.ByteArrayOutputStream html = new java.io.ByteArrayOutputStream();
                try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) html.write(buf, 0, n);
                }
                String boundary = "----=_Part_" + System.currentTimeMillis();
                String body = "From: <Saved by the browser>\r\nSubject: " + (title == null ? "" : title)
                        + "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/related; type=\"text/html\"; boundary=\""
                        + boundary + "\"\r\n\r\n--" + boundary + "\r\nContent-Type: text/html; charset=utf-8\r\n"
                        + "Content-Transfer-Encoding: base64\r\nContent-Location: " + url + "\r\n\r\n"
                        + android.util.Base64.encodeToString(html.toByteArray(), android.util.Base64.DEFAULT)
                        + "\r\n--" + boundary + "--\r\n";
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
                    out.write(body.getBytes("UTF-8"));
                }
                result = path;
            } catch (Exception ignored) {
            }
            final String value = result;
            main.post(() -> callback.onReceiveValue(value));
        }).start();
    }
}
