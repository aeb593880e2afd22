// Stand-in for the X5 web engine's WebView (com.tencent.smtt.sdk): a frame holding the system
// android.webkit.WebView, with the members the task module calls (single-letter names as it calls them).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.b.p;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(web.getSettings());
    }

    /** The extension of the X5 core; null while the system core is in use, as here. */
    public X5Extension getX5WebViewExtension() {
        return null;
    }

    public View getView() {
        return web;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        web.addJavascriptInterface(object, name);
    }

    public void a(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        web.removeJavascriptInterface(name);
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public void a(String url) {
        loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        web.evaluateJavascript(script, callback);
    }

    public void a(String script, q<String> callback) {
        evaluateJavascript(script, callback);
    }

    /** reload */
    public void c() {
        web.reload();
    }

    /** canGoBack */
    public boolean d() {
        return web.canGoBack();
    }

    /** goBack */
    public void e() {
        web.goBack();
    }

    /** stopLoading */
    public void b() {
        web.stopLoading();
    }

    /** clearHistory */
    public void g() {
        web.clearHistory();
    }

    /** clearView */
    public void f() {
        web.clearView();
    }

    /** destroy */
    public void a() {
        web.destroy();
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        web.setOnLongClickListener(listener);
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(web.getHitTestResult());
    }

    public void setWebViewClient(final v client) {
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
                return client.a(WebView.this, new p(request));
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.a(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        web.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int progress) {
                client.onProgressChanged(WebView.this, progress);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<android.net.Uri[]> callback,
                                             FileChooserParams params) {
                return client.onShowFileChooser(WebView.this, new ValueCallback<android.net.Uri[]>() {
                    @Override
                    public void onReceiveValue(android.net.Uri[] value) {
                        callback.onReceiveValue(value);
                    }
                }, new WebChromeClient.FileChooserParams(params));
            }
        });
    }

    public void setDownloadListener(final c_2 listener) {
        web.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition, String mime, long length) {
                listener.a(url, userAgent, disposition, mime, length);
            }
        });
    }

    public interface X5Extension {
        Object invokeMiscMethod(String method, Bundle args);
    }

    public static class HitTestResult {
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        private final android.webkit.WebView.HitTestResult result;

        HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }

        public int getType() {
            return result == null ? 0 : result.getType();
        }

        public String getExtra() {
            return result == null ? null : result.getExtra();
        }
    }
}
