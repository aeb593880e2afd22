// Stand-in for the vendor's task library (com.doria.lifecycle), which no registry serves: binds a listener or task
// to its owner's lifetime (cancelled at the owner's event).
package com.doria.lifecycle;

public class ExecutorBuilder {
    private Object owner;

    public static class LifeEvent {
        public static class OnDestroy extends LifeEvent {
            public static final OnDestroy INSTANCE = new OnDestroy();
        }

        public static class Before {
            public static final Before Companion = new Before();

            public LifeEvent of(LifeEvent event) { return event; }
        }
    }

    public ExecutorBuilder bind(Object owner) {
        this.owner = owner;
        return this;
    }

    /** The owner's destruction is when the binding ends, whatever the event named. */
    public ExecutorBuilder cancelOn(LifeEvent event) {
        return this;
    }

    public Object getOwner() {
        return owner;
    }
}
