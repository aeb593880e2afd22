// Stand-in for the vendor's task library (com.doria.flow), which no registry serves: what an observer
// step hands its result to (the settings screens' observers hand on nothing).
package com.doria.flow;

public class ResultEmitter<R> {
}
