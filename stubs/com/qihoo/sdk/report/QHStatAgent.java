// Stand-in for the vendor's statistics SDK, which no registry serves: it reports nothing.
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.common.base.util.DeviceIdUtils;
import com.qihoo.common.base.util.HashHelper;

public class QHStatAgent {
    public static String getM2(Context context) { return HashHelper.hash("m2:" + DeviceIdUtils.getAndroidId(context)); }
}
