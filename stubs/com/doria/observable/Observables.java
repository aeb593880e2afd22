// Stand-in for the vendor's task library (com.doria.observable), which no registry serves: makes a request of a
// chain (the chain is already one).
package com.doria.observable;

import com.doria.request.DoriaRequest;

public class Observables {
    public static <P, R> DoriaRequest<P, R> toRequest(DoriaRequest<P, R> chain) {
        return chain;
    }
}
