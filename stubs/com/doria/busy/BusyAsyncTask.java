// Stand-in for the vendor's task library (com.doria.busy): a task with a background part and a
// main-thread result part, run by BusyTaskHelper.execute.
package com.doria.busy;

public abstract class BusyAsyncTask<P, G, R> {
    final P[] params;

    @SafeVarargs
    public BusyAsyncTask(P... params) {
        this.params = params;
    }

    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }
}
