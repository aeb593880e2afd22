// Stand-in for the vendor's task library (com.doria.busy): work done off the main thread, its result handed
// to onPostExecute on the main thread (not when cancelled).
package com.doria.busy;

public abstract class BusyAsyncTask<P, Pr, R> {
    P[] params;
    volatile boolean cancelled;

    /** No params: an empty array of the type doInBackground takes (a Kotlin override refuses null). */
    @SuppressWarnings("unchecked")
    public BusyAsyncTask() {
        for (java.lang.reflect.Method m : getClass().getDeclaredMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals("doInBackground") && !m.isBridge() && types.length == 1 && types[0].isArray()) {
                params = (P[]) java.lang.reflect.Array.newInstance(types[0].getComponentType(), 0);
            }
        }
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
