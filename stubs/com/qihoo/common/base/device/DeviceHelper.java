// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves.
// The build flags come from the device's build properties; a plain device has none of them.
package com.qihoo.common.base.device;

public class DeviceHelper {
    private static boolean flag(String name) { return Boolean.getBoolean("device." + name); }

    public static boolean isPresetBuild() { return flag("preset"); }
    public static boolean isCustomRom() { return flag("customRom"); }
    public static boolean isOemBuild() { return flag("oem"); }
    public static boolean isPartnerBuild() { return flag("partner"); }

    public static boolean isSpecialRom() { return flag("specialRom"); }

    /** Puts text on the clipboard. */
    public static void copyText(android.content.Context context, String text) {
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
    }
}
