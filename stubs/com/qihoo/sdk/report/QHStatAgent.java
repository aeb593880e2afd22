// Stand-in for the vendor's statistics SDK, which no registry serves: it keeps the events it is handed
// (in memory, for the app's own use) and sends nothing anywhere.
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.common.base.util.DeviceIdUtils;
import com.qihoo.common.base.util.HashHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QHStatAgent {
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<>());

    public static String getM2(Context context) { return HashHelper.hash("m2:" + DeviceIdUtils.getAndroidId(context)); }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        sEvents.add(params == null || params.isEmpty() ? event : event + params);
    }

    /** The events handed in so far, oldest first. */
    public static List<String> getEvents() { return new ArrayList<>(sEvents); }
}
