// Stand-in for the vendor's task library (com.doria.emitter), which no registry serves: what an
// observer hands its result to (the card's observer hands on nothing).
package com.doria.emitter;

public class ResultEmitter<R> {
}
