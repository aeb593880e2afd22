// Stand-in for the vendor's web engine extension (com.qihoo.webkit), which no registry serves.
package com.qihoo.webkit.extension;

public class WebViewStaticsExtension {
    private static boolean sCrashDebugging;
    private static boolean sEphemeralCookie;
    private static boolean sIncognitoMode;

    /** -1: the engine cannot follow the system font, 0: it depends on the device, 1: it can. */
    public static int canFollowSystemFont() { return 0; }
    public static void setCrashDebuggingEnabled(boolean enabled) { sCrashDebugging = enabled; }

    public static void setEphemeralCookie(boolean ephemeral) { sEphemeralCookie = ephemeral; }
    public static boolean isEphemeralCookie() { return sEphemeralCookie; }
    public static void setIncognitoMode(boolean incognito) { sIncognitoMode = incognito; }
    public static boolean isIncognitoMode() { return sIncognitoMode; }
}
