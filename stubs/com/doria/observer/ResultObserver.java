// Stand-in for the vendor's task library (com.doria.observer), which no registry serves: a step given
// each value published to it, on the main thread, until its owner view leaves the window.
package com.doria.observer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.doria.emitter.ResultEmitter;
import com.doria.options.ExecutorBuilder;

import kotlin.jvm.functions.Function2;

public class ResultObserver<T, R> {
    private final Function2<ResultEmitter<R>, T, R> step;
    private ExecutorBuilder options;
    private boolean started;

    public ResultObserver(Function2<ResultEmitter<R>, T, R> step) {
        this.step = step;
    }

    public void bind(ExecutorBuilder options) { this.options = options; }

    public void start() { started = true; }

    /** False once the owner view has been shown and has left its window. */
    public boolean isAlive() {
        View owner = options == null ? null : options.getOwner();
        return owner == null || owner.getParent() != null;
    }

    public void publish(T value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && isAlive()) step.invoke(new ResultEmitter<>(), value);
        });
    }
}
