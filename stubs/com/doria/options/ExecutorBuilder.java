// Stand-in for the vendor's task library (com.doria.options), which no registry serves: the view an
// observer belongs to and the thread its values arrive on (the main thread).
package com.doria.options;

import android.view.View;

public class ExecutorBuilder {
    public static class Scheduler {
        public enum Kind { MAIN }
    }

    private View owner;

    public ExecutorBuilder owner(View owner) {
        this.owner = owner;
        return this;
    }

    public ExecutorBuilder scheduler(Scheduler.Kind kind) {
        return this;
    }

    public View getOwner() { return owner; }
}
