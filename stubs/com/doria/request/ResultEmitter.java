// Stand-in for the vendor's task library (com.doria.request), which no registry serves: what a request step is
// handed besides its input (the step answers by its return value).
package com.doria.request;

public class ResultEmitter<R> {
}
