// Stand-in for the vendor's task library (com.doria.busy), which no registry serves: work with parameters done in
// the background, its result handed to onPostExecute on the main thread.
package com.doria.busy;

public abstract class BusyAsyncTask<P, Pr, R> {
    final P[] params;

    @SafeVarargs
    public BusyAsyncTask(P... params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }
}
