// Stand-in for the vendor's common library (com.qihoo.common.base.net), which no registry serves: whether a
// network can be used.
package com.qihoo.common.base.net;

import android.content.Context;

public class NetworkUtils {
    public static boolean isAvailable(Context context) {
        return NetworkStatus.isConnected(context);
    }
}
