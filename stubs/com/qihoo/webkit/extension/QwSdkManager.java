// Stand-in for the vendor's web engine manager (com.qihoo.webkit.extension.QwSdkManager): this
// engine is the system web view.
package com.qihoo.webkit.extension;

public class QwSdkManager {
    public static boolean useSystemWebView() { return true; }
}
