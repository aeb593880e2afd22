// Stand-in for the vendor's task library (com.doria.flow), which no registry serves: wraps request steps to run
// on the main thread, and binds a request to the owner that a task builder names.
package com.doria.flow;

import com.doria.busy.BusyTask;
import com.doria.request.DoriaRequest;

import kotlin.jvm.functions.Function1;

public class Observables {
    public static <P, R> DoriaRequest<P, R> wrap(DoriaRequest<P, R> request) {
        return request.onMain();
    }

    public static <P, R> DoriaRequest<P, R> bind(DoriaRequest<P, R> request, Function1<BusyTask.TaskBuilder, BusyTask.TaskBuilder> configure) {
        return request.bindOwner(configure.invoke(new BusyTask.TaskBuilder()).getExecutor());
    }
}
