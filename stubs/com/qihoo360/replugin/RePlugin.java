// Stand-in for the plugin framework (RePlugin), which no registry serves: a plugin counts as installed when its
// classes are on hand (the barcode plugin's stand-in ships with the app).
package com.qihoo360.replugin;

public class RePlugin {
    private static final String[][] PLUGINS = {{"barcode_scanx", "com.qihoo.barcodescan.BarcodeScanner"}};

    public static boolean isPluginInstalled(String name) {
        for (String[] plugin : PLUGINS) {
            if (!plugin[0].equals(name)) continue;
            try {
                Class.forName(plugin[1]);
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return false;
    }
}
