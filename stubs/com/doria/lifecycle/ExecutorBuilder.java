// Stand-in for the vendor's task library (com.doria.lifecycle), which no registry serves: ties an observer to
// the activity it belongs to; once that activity is finishing or destroyed, nothing more reaches it.
package com.doria.lifecycle;

import android.app.Activity;

public class ExecutorBuilder {
    private Activity activity;

    public ExecutorBuilder attach(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** True while the owner can still take results. */
    public boolean isAlive() {
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }
}
