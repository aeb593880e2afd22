// Stand-in for the vendor's task library (com.doria.callback), which no registry serves: the receiving end of a
// request's result.
package com.doria.callback;

public class Subscriber<T> {
}
