// Stand-in for the vendor's device-id SDK, which no registry serves: derives an id from the Android id.
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;

import com.qihoo.common.base.util.DeviceIdUtils;
import com.qihoo.common.base.util.HashHelper;

public class QHDevice {
    public static String getDeviceId(Context context, int type) {
        return HashHelper.hash(type + ":" + DeviceIdUtils.getAndroidId(context));
    }
}
