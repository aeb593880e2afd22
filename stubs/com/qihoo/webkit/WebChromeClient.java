// Stand-in for the vendor's web engine chrome client (com.qihoo.webkit.WebChromeClient): progress,
// title and console messages that com.qihoo.webkit.WebView passes on from the system web view.
package com.qihoo.webkit;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }
}
