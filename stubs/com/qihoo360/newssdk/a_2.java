// Stand-in for the news SDK (com.qihoo360.newssdk), which no registry serves. The SDK ships this class
// under an obfuscated name; the browser calls c(false) when it restores its default settings.
package com.qihoo360.newssdk;

public class a_2 {
    /** Switches the SDK's staggered feed on or off. */
    public static void c(boolean stagger) { NewsSDK.setStaggerMode(stagger); }
}
