// Stand-in for the vendor's task library (com.doria.core): runs flows on a worker thread for an owner; the
// chain stops when the owner (an activity) is finishing or gone.
package com.doria.core;

import com.doria.busy.BusyTaskHelper;
import com.doria.executor.ExecutorBuilder;
import com.doria.flow.Flow;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class Observables {
    public static class Builder {
        Object owner;

        public Builder lifecycle(Object owner) {
            this.owner = owner;
            return this;
        }
    }

    public static class Chain {
        private final List<Flow<?, ?>> flows = new ArrayList<>();
        private final Object owner;

        Chain(Flow<?, ?> first, Object owner) {
            flows.add(first);
            this.owner = owner;
        }

        public Chain next(Flow<?, ?> flow) {
            flows.add(flow);
            return this;
        }

        /** Starts the chain with its first value. */
        @SuppressWarnings("unchecked")
        public void param(final Object value) {
            final List steps = new ArrayList();
            for (Flow<?, ?> flow : flows) steps.addAll(flow.getSteps());
            BusyTaskHelper.executeAsync(() -> Flow.run(steps, value, any -> ExecutorBuilder.isAlive(owner)));
        }
    }

    public static Chain runAsync(Flow<?, ?> flow, ExecutorBuilder executor) {
        return new Chain(flow, executor);
    }

    public static Chain configure(Flow<?, ?> flow, Function1<Builder, ?> configure) {
        Builder builder = new Builder();
        configure.invoke(builder);
        return new Chain(flow, builder.owner);
    }

    public static <P, R> Flow<P, R> mainThread(Flow<P, R> flow) {
        return flow.allOnMain();
    }

    /** The observer's owner and thread (com.doria.options). */
    public static void bind(com.doria.observer.ResultObserver<?, ?> observer, com.doria.options.ExecutorBuilder options) {
        observer.bind(options);
    }

    public static void start(com.doria.observer.ResultObserver<?, ?> observer) {
        observer.start();
    }
}
