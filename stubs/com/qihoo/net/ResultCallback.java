// Stand-in for the vendor's network library (com.qihoo.net), which no registry serves: the callback of a request.
package com.qihoo.net;

import android.os.Handler;
import android.os.Looper;

public abstract class ResultCallback<T> {
    private boolean mMainThread;

    public abstract void onSuccess(String url, T result);

    public abstract void onFailed(String url, String msg);

    /** Asks for the results on the main thread. */
    public ResultCallback<T> mainThread() {
        mMainThread = true;
        return this;
    }

    /** Hands a result over: on the main thread when asked, else on the caller's thread. */
    public void deliver(String url, T result, String error) {
        Runnable r = () -> {
            if (error == null) onSuccess(url, result);
            else onFailed(url, error);
        };
        if (mMainThread) new Handler(Looper.getMainLooper()).post(r);
        else r.run();
    }
}
