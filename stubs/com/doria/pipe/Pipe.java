// Stand-in for the vendor's task library (com.doria.pipe): one step that takes a value, as a flow to hang after
// another (com.doria.flow.Flow.next).
package com.doria.pipe;

import com.doria.flow.Flow;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class Pipe<T> extends Flow<T, Unit> {
    public Pipe(final Function2<? super PipeContext<Unit>, ? super T, Unit> body) {
        super((h, v) -> body.invoke(new PipeContext<>(), v));
    }
}
