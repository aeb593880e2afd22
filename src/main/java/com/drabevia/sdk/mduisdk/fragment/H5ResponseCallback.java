/*
 * Logs the value that evaluateJavascript returns, next to the action that produced it, read from
 * the owning H5ActionRunnable.
 */
package com.drabevia.sdk.mduisdk.fragment;

import com.drabevia.sdk.mduisdk.util.LogUtil;
import com.tencent.smtt.sdk.ValueCallback;

class H5ResponseCallback implements ValueCallback {

    final H5ActionRunnable runnable;

    H5ResponseCallback(H5ActionRunnable runnable) {
        this.runnable = runnable;
    }

    public void handleResponse(String response) {
        LogUtil.debug("BaseFragment", "callH5Action " + runnable.action + " response:" + response);
    }

    @Override
    public void onReceiveValue(Object o) {
        // The raw-typed X5 callback delivers an Object, which is cast to the String result here.
        handleResponse((String)o);
    }
}
