// Stand-in for the vendor's task library (com.doria.callback), which no registry serves: a callback given as a
// function of (subscriber, result).
package com.doria.callback;

import kotlin.jvm.functions.Function2;

public class FunctionCallback<T> {
    final Function2<Subscriber<T>, T, ?> fn;

    public FunctionCallback(Function2<Subscriber<T>, T, ?> fn) {
        this.fn = fn;
    }

    public void call(T value) {
        fn.invoke(new Subscriber<>(), value);
    }
}
