// Stand-in for the vendor's task library (com.doria.busy): work done off the main thread, its result handed
// to onPostExecute on the main thread (not when cancelled).
package com.doria.busy;

public abstract class BusyAsyncTask<P, Pr, R> {
    P[] params;
    volatile boolean cancelled;

    public BusyAsyncTask() {
    }

    @SafeVarargs
    public BusyAsyncTask(P... params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
