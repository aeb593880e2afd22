// Stand-in for the vendor's task library (com.doria.flow): the handle a flow step gets; cancel() stops
// the steps after it.
package com.doria.flow;

public class FlowHandle<T> {
    private volatile boolean mCancelled;

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
