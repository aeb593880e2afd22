// Stand-in for the vendor's task library (com.doria.source): a source of values that runs its handler for
// each value emitted, on the main thread, while the owner named by its scheduler is alive.
package com.doria.source;

import android.os.Handler;
import android.os.Looper;

import com.doria.flow.FlowHandle;
import com.doria.lifecycle.ExecutorBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ReactiveSource<T> {
    private final Function2<FlowHandle<Unit>, T, Unit> mHandler;
    private ExecutorBuilder mScheduler;
    private boolean mSticky;
    private T mLast;
    private boolean mHasLast;

    public ReactiveSource(Function2<FlowHandle<Unit>, T, Unit> handler) {
        mHandler = handler;
    }

    public ReactiveSource<T> scheduler(ExecutorBuilder scheduler) {
        mScheduler = scheduler;
        return this;
    }

    /** Sticky: a handler that comes late still gets the last value. */
    public void setSticky(boolean sticky) {
        mSticky = sticky;
        if (sticky && mHasLast) emit(mLast);
    }

    public boolean isAlive() {
        return mScheduler == null || mScheduler.isAlive();
    }

    public void emit(final T value) {
        mLast = value;
        mHasLast = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAlive()) mHandler.invoke(new FlowHandle<Unit>(), value);
        });
    }
}
