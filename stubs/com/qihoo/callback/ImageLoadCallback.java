// Stands in for the vendor image library's load callback: a loader hands it the result with
// deliverSuccess/deliverFailure; after mainThread() the answer comes on the main thread.
package com.qihoo.callback;

import android.os.Handler;
import android.os.Looper;

public abstract class ImageLoadCallback {
    private boolean onMainThread;

    protected abstract void onFailed(Object key, String message);

    protected abstract void onSuccess(Object key, Object result);

    public ImageLoadCallback mainThread() {
        onMainThread = true;
        return this;
    }

    private void run(Runnable r) {
        if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    public void deliverSuccess(Object key, Object result) {
        run(() -> onSuccess(key, result));
    }

    public void deliverFailure(Object key, String message) {
        run(() -> onFailed(key, message));
    }
}
