// Stand-in for the vendor's task library (com.doria.observer), which no registry serves: one step that
// receives a published value.
package com.doria.observer;

import com.doria.flow.ResultEmitter;

public interface FlowObserver<R, P> {
    void onNext(ResultEmitter<R> emitter, P params);
}
