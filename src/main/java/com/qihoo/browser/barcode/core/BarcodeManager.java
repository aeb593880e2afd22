package com.qihoo.browser.barcode.core;

import com.qihoo.browser.barcode.BarcodeApi;

import java.util.HashMap;
import java.util.Map;

/** Reaches the barcode plugin (barcode_scanx) the app loads: barcode images of texts, and what a scan reads. */
public class BarcodeManager {
    static final String PLUGIN_CLASS = "com.qihoo.barcodescan.BarcodeScanner";
    private static final BarcodeManager instance = new BarcodeManager();
    private BarcodeApi plugin;

    public static BarcodeManager getInstance() {
        return instance;
    }

    /** The loaded plugin, or null when it is not installed. */
    public synchronized BarcodeApi getPlugin() {
        if (plugin == null) {
            try {
                plugin = (BarcodeApi) Class.forName(PLUGIN_CLASS).newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return plugin;
    }

    /** Writes the QR code of text to path; false when the plugin is missing or fails. */
    public boolean showBarcodeTip(String text, String path) {
        BarcodeApi api = getPlugin();
        if (api == null) return false;
        Map<String, Object> extra = new HashMap<>();
        extra.put(BarcodeApi.P_BARCODE_FORMAT, BarcodeApi.P_BARCODE_FORMAT_QR_CODE);
        extra.put("output", path);
        return api.generate(text, "text", extra);
    }

    /** Reads the barcode in the image at path; the installed interceptor gets its text. */
    public String scanImage(String path) {
        BarcodeApi api = getPlugin();
        if (api == null) return null;
        Map<String, Object> extra = new HashMap<>();
        extra.put("input", path);
        return api.scan(BarcodeApi.P_BARCODE_FORMAT_QR_CODE, extra);
    }
}
