// Stand-in for the vendor's task library (com.doria.request), which no registry serves: a chain of steps, each a
// function of the previous step's result, each run in the background or on the main thread; param(p) starts it.
// A step answering null ends the chain. Steps bound to an owner that is gone by then do not run.
package com.doria.request;

import android.os.Handler;
import android.os.Looper;

import com.doria.executor.ExecutorBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class DoriaRequest<P, R> {
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());

    static class Step {
        final Function2<ResultEmitter<Object>, Object, Object> fn;
        boolean onMain;

        Step(Function2<ResultEmitter<Object>, Object, Object> fn, boolean onMain) {
            this.fn = fn;
            this.onMain = onMain;
        }
    }

    final List<Step> steps = new ArrayList<>();
    Object owner;

    @SuppressWarnings("unchecked")
    public DoriaRequest(Function2<ResultEmitter<R>, P, R> fn) {
        steps.add(new Step((Function2<ResultEmitter<Object>, Object, Object>) (Object) fn, false));
    }

    private DoriaRequest(List<Step> steps, Object owner) {
        this.steps.addAll(steps);
        this.owner = owner;
    }

    /** The steps of next run after these, with this request's result. */
    public <N> DoriaRequest<P, N> next(DoriaRequest<? super R, N> next) {
        DoriaRequest<P, N> chain = new DoriaRequest<>(steps, owner);
        chain.steps.addAll(next.steps);
        return chain;
    }

    @SuppressWarnings("unchecked")
    public <N> DoriaRequest<P, N> map(final Function1<? super R, ? extends N> fn) {
        DoriaRequest<P, N> chain = new DoriaRequest<>(steps, owner);
        chain.steps.add(new Step((emitter, value) -> fn.invoke((R) value), false));
        return chain;
    }

    /** The last step runs on the main thread. */
    public DoriaRequest<P, R> onMain() {
        steps.get(steps.size() - 1).onMain = true;
        return this;
    }

    /** The last step runs in the background. */
    public DoriaRequest<P, R> onAsync() {
        steps.get(steps.size() - 1).onMain = false;
        return this;
    }

    /** Steps on the main thread run only while this owner (an Activity, Fragment or ExecutorBuilder) is alive. */
    public DoriaRequest<P, R> bindOwner(Object owner) {
        this.owner = owner;
        return this;
    }

    public void param(P p) {
        runStep(0, p);
    }

    private void runStep(final int index, final Object input) {
        if (index >= steps.size()) return;
        final Step step = steps.get(index);
        Runnable run = () -> {
            if (step.onMain && !ExecutorBuilder.isAlive(owner)) return;
            Object out = step.fn.invoke(new ResultEmitter<>(), input);
            if (out != null) runStep(index + 1, out);
        };
        if (step.onMain) {
            if (Looper.myLooper() == Looper.getMainLooper()) run.run();
            else main.post(run);
        } else {
            pool.execute(run);
        }
    }
}
