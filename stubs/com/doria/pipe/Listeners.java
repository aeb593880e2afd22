// Stand-in for the vendor's task library (com.doria.pipe), which no registry serves: turns a callback into the last
// step of a request, run on the main thread.
package com.doria.pipe;

import com.doria.callback.FunctionCallback;
import com.doria.request.DoriaRequest;

public class Listeners {
    public static <T> DoriaRequest<T, Object> bind(final FunctionCallback<T> callback) {
        return new DoriaRequest<T, Object>((emitter, value) -> {
            callback.call(value);
            return null;
        }).onMain();
    }
}
