// Stand-in for the vendor's web engine manager (com.qihoo.webkit.extension.QwSdkManager): this
// engine is the system web view.
package com.qihoo.webkit.extension;

public class QwSdkManager {
    public static boolean useSystemWebView() { return true; }
    public static String getVersionName() { return "1.0"; }
    public static int getVersionCode() { return 1; }
    public static String getKernelVersionName() { return "system"; }
    public static int getKernelVersionCode() { return 0; }
    public static String getKernelBuildId() { return "system"; }
}
