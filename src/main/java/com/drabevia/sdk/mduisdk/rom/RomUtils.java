/*
 * Identifies the device's ROM family by reading system properties through the getprop command,
 * caching the name and version in static fields on first use. Later queries compare against the
 * cached name.
 */
package com.drabevia.sdk.mduisdk.rom;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * ROM信息
 * 1.获取ROM版本信息
 * 2.判断自己是什么ROM
 */
public class RomUtils {
    /**
     * Stays null until the first isRom call. After that it holds the detected name, which later
     * calls reuse.
     */
    private static String romName;

    /**
     * Holds the value of the property that matched, Build.DISPLAY for FLYME, or "unknown".
     */
    private static String romVersion;


    public static boolean isVivo() {
        return isRom("VIVO");
    }

    /**
     * 首次调用时识别ROM并缓存结果
     */
    public static boolean isRom(String rom) {
        // The first non-empty property in the order below decides the name. For example, with no
        // vendor properties set and a manufacturer of "vivo", romName becomes "VIVO", so isVivo
        // still returns true. Matching is exact and case-sensitive against these uppercase names.
        if (romName != null) return romName.equals(rom);
        // TextUtils.isEmpty treats both a null reply (read failure) and an empty reply as absent,
        // so the next property is tried.
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romVersion = "unknown";
                // Locale.ROOT keeps the uppercase conversion the same whatever the device's
                // language setting.
                romName = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
            }
        }
        return romName.equals(rom);
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs getprop as a child process and reads only the first line of its output. On an
            // IOException the method returns null. The finally block always closes the reader and
            // destroys the process.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }


    public static boolean isMiui() {
        return isRom("MIUI");
    }
}
