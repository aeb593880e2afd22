/*
 * Maps ROM detection onto the permission classes, with each predicate passing one or two brand
 * tags to RomUtils. The checks are independent, so more than one may hold, and callers decide the
 * order in which to test them.
 */
package com.drabevia.sdk.mduisdk.permission.rom;

import com.drabevia.sdk.mduisdk.rom.RomUtils;

/** Which ROM family decides the overlay permission: MIUI, Flyme (custom overlay), EMUI, 360, ColorOS. */
public class RomChecker {
    public static boolean isFirstLegacyRom() {
        return RomUtils.isMiui();
    }

    public static boolean isCustomOverlayRom() {
        return RomUtils.isRom("FLYME");
    }

    public static boolean isSecondLegacyRom() {
        // Either tag is enough.
        return RomUtils.isRom("EMUI") || RomUtils.isRom("HUAWEI");
    }

    public static boolean isThirdLegacyRom() {
        return RomUtils.isRom("QIKU") || RomUtils.isRom("360");
    }

    public static boolean isFourthLegacyRom() {
        return RomUtils.isRom("OPPO");
    }
}
