// Stand-in for the vendor's task library (com.doria.executor), which no registry serves: says which owner (an
// Activity or a support Fragment) a task's results belong to; results for a gone owner are dropped.
package com.doria.executor;

import android.app.Activity;

public class ExecutorBuilder {
    private Object owner;

    public static class Policy {
        public enum Kind { DEFAULT }

        public enum Target {
            IO;

            public Policy of(Kind kind) { return new Policy(); }
        }
    }

    public ExecutorBuilder from(Object owner) {
        this.owner = owner;
        return this;
    }

    public ExecutorBuilder bind(Object owner) {
        return from(owner);
    }

    public ExecutorBuilder build(Object owner) {
        return from(owner);
    }

    /** Background work runs on the helper's pool whatever the policy. */
    public ExecutorBuilder scheduler(Policy policy) {
        return this;
    }

    /** false once the owner is finishing or gone (an owner of another kind, or none, stays alive). */
    public static boolean isAlive(Object owner) {
        if (owner instanceof ExecutorBuilder) owner = ((ExecutorBuilder) owner).owner;
        if (owner instanceof com.doria.lifecycle.ExecutorBuilder) owner = ((com.doria.lifecycle.ExecutorBuilder) owner).getOwner();
        if (owner instanceof Activity) return !((Activity) owner).isFinishing() && !((Activity) owner).isDestroyed();
        if (owner instanceof android.support.v4.app.Fragment) return ((android.support.v4.app.Fragment) owner).getActivity() != null;
        return true;
    }
}
