// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves.
package com.qihoo.common.base.device;

public class DeviceIdConfig {
    public static boolean includeExtraId() { return true; }
}
