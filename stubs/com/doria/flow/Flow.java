// Stand-in for the vendor's task library (com.doria.flow): a chain of steps, each taking the value the one
// before gave; a step may cancel the rest through its FlowHandle. Steps marked for the main thread run there;
// the others run on the thread that runs the chain (see com.doria.core.Observables).
package com.doria.flow;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.data.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class Flow<P, R> {
    static final class Step {
        final Function2<FlowHandle<Object>, Object, Object> body;
        boolean main;

        Step(Function2<FlowHandle<Object>, Object, Object> body) {
            this.body = body;
        }
    }

    final List<Step> steps = new ArrayList<>();

    private Flow() {
    }

    @SuppressWarnings("unchecked")
    public Flow(Function2<? super FlowHandle<Object>, ? super P, ? extends R> body) {
        steps.add(new Step((Function2<FlowHandle<Object>, Object, Object>) (Function2<?, ?, ?>) body));
    }

    @SuppressWarnings("unchecked")
    private <R2> Flow<P, R2> append(Function2<FlowHandle<Object>, Object, Object> body) {
        steps.add(new Step(body));
        return (Flow<P, R2>) this;
    }

    /** A step that looks at the value (and may cancel) and passes it on unchanged. */
    @SuppressWarnings("unchecked")
    public Flow<P, R> skipFlow(final Function2<? super FlowHandle<Object>, ? super R, ?> body) {
        return append((h, v) -> {
            ((Function2<FlowHandle<Object>, Object, Object>) (Function2<?, ?, ?>) body).invoke(h, v);
            return v;
        });
    }

    @SuppressWarnings("unchecked")
    public <R2> Flow<P, R2> process(Function2<? super FlowHandle<Object>, ? super R, ? extends R2> body) {
        return append((Function2<FlowHandle<Object>, Object, Object>) (Function2<?, ?, ?>) body);
    }

    @SuppressWarnings("unchecked")
    public <R2> Flow<P, R2> map(final Function1<? super R, ? extends R2> body) {
        return append((h, v) -> ((Function1<Object, Object>) (Function1<?, ?>) body).invoke(v));
    }

    /** A step that runs the query (the value before it is not used) and gives its rows. */
    public <T> Flow<P, List<T>> load(final Query<T> query) {
        return append((h, v) -> query.list());
    }

    /** The other flow's steps after these. */
    @SuppressWarnings("unchecked")
    public <R2> Flow<P, R2> then(Flow<? super R, R2> next) {
        steps.addAll(next.steps);
        return (Flow<P, R2>) this;
    }

    /** The last step: takes the result, on the main thread. */
    @SuppressWarnings("unchecked")
    public Flow<P, Object> subscribe(final Function1<? super R, ?> body) {
        Flow<P, Object> flow = append((h, v) -> ((Function1<Object, Object>) (Function1<?, ?>) body).invoke(v));
        steps.get(steps.size() - 1).main = true;
        return flow;
    }

    /** The last step runs on the main thread. */
    public Flow<P, R> onMain() {
        if (!steps.isEmpty()) steps.get(steps.size() - 1).main = true;
        return this;
    }

    /** Every step runs on the main thread. */
    public Flow<P, R> allOnMain() {
        for (Step step : steps) step.main = true;
        return this;
    }

    /** Runs the steps on the calling thread (main steps on the main thread); null when cancelled or the owner went. */
    public static Object run(List<Step> steps, Object value, Function1<Object, Boolean> alive) {
        FlowHandle<Object> handle = new FlowHandle<>();
        Object current = value;
        for (Step step : steps) {
            if (handle.isCancelled() || !alive.invoke(null)) return null;
            current = step.main ? onMain(step, handle, current) : step.body.invoke(handle, current);
        }
        return handle.isCancelled() ? null : current;
    }

    private static Object onMain(final Step step, final FlowHandle<Object> handle, final Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) return step.body.invoke(handle, value);
        final Object[] result = new Object[1];
        final RuntimeException[] failure = new RuntimeException[1];
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                result[0] = step.body.invoke(handle, value);
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            handle.cancel();
        }
        if (failure[0] != null) throw failure[0];
        return result[0];
    }

    private Object owner;

    /** The owner (an activity) the results belong to: none reach it once it has gone. */
    public Flow<P, R> bindOwner(Object owner) {
        this.owner = owner;
        return this;
    }

    /** The other flow's steps after these (its owner, when it has one, binds the whole chain). */
    @SuppressWarnings("unchecked")
    public <R2> Flow<P, R2> next(Flow<? super R, R2> next) {
        if (next.owner != null) owner = next.owner;
        return then(next);
    }

    /** Starts the steps with their first value, off the main thread. */
    public void param(final P value) {
        final List<Step> run = new ArrayList<>(steps);
        com.doria.busy.BusyTaskHelper.executeAsync(() -> run(run, value, any -> com.doria.executor.ExecutorBuilder.isAlive(owner)));
    }

    public List<?> getSteps() {
        return steps;
    }
}
