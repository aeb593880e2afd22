// Stand-in for the X5 web engine's WebSettings (com.tencent.smtt.sdk): the single-letter setters the
// task module calls, each passed to the system WebSettings.
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    /** JavaScript enabled */
    public void d(boolean on) {
        settings.setJavaScriptEnabled(on);
    }

    /** zoom support */
    public void c(boolean on) {
        settings.setSupportZoom(on);
    }

    /** DOM storage */
    public void e(boolean on) {
        settings.setDomStorageEnabled(on);
    }

    /** cache mode */
    public void b(int mode) {
        settings.setCacheMode(mode);
    }

    /** file access */
    public void a(boolean on) {
        settings.setAllowFileAccess(on);
    }

    /** wide view port */
    public void b(boolean on) {
        settings.setUseWideViewPort(on);
    }

    /** overview mode */
    public void f(boolean on) {
        settings.setLoadWithOverviewMode(on);
    }

    /** mixed content mode */
    public void a(int mode) {
        settings.setMixedContentMode(mode);
    }
}
