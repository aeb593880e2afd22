package com.drabevia.sdk.mduisdk.permission.rom;

import com.drabevia.sdk.mduisdk.rom.RomUtils;

/** Which ROM family decides the overlay permission: MIUI, Flyme (custom overlay), EMUI, 360, ColorOS. */
public class RomChecker {
    public static boolean isMiuiRom() {
        return RomUtils.isMiui();
    }

    public static boolean isCustomOverlayRom() {
        return RomUtils.isRom("FLYME");
    }

    public static boolean isHuaweiRom() {
        return RomUtils.isRom("EMUI") || RomUtils.isRom("HUAWEI");
    }

    public static boolean isQikuRom() {
        return RomUtils.isRom("QIKU") || RomUtils.isRom("360");
    }

    public static boolean isOppoRom() {
        return RomUtils.isRom("OPPO");
    }
}
