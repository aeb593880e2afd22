// Stand-in for the vendor's task library (com.doria.chain), which no registry serves: builds an observer from
// a step and the owner it is bound to; published values reach it on the main thread while its owner lives.
package com.doria.chain;

import android.os.Handler;
import android.os.Looper;

import com.doria.flow.ResultEmitter;
import com.doria.lifecycle.ExecutorBuilder;
import com.doria.observer.FlowObserver;

public class Observables {
    public static class Observer<R, P> {
        private final FlowObserver<R, P> step;
        private final ExecutorBuilder owner;
        private boolean sticky = true;

        Observer(FlowObserver<R, P> step, ExecutorBuilder owner) {
            this.step = step;
            this.owner = owner;
        }

        /** Sticky: on subscribing, the last published value is delivered at once. */
        public void setSticky(boolean sticky) { this.sticky = sticky; }

        public boolean isSticky() { return sticky; }

        /** False once the owner has ended: the publisher then drops this observer. */
        public boolean isAlive() { return owner.isAlive(); }

        public void publish(P params) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (owner.isAlive()) step.onNext(new ResultEmitter<>(), params);
            });
        }
    }

    public static <R, P> Observer<R, P> bind(FlowObserver<R, P> step, ExecutorBuilder owner) {
        return new Observer<>(step, owner);
    }

    public static <R, P> Observer<R, P> build(Observer<R, P> observer) {
        return observer;
    }
}
