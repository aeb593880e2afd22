// Stand-in for the vendor's lifecycle library (com.doria.lifecycle): names what a task's result belongs to
// (an activity, a view); a result whose owner has ended is dropped.
package com.doria.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ExecutorBuilder {
    private Context context;
    private View view;

    public ExecutorBuilder setContext(Context context) { this.context = context; return this; }

    public ExecutorBuilder setView(View view) { this.view = view; return this; }

    public ExecutorBuilder withContext(Activity activity) { return setContext(activity); }

    /** True while the owner can still take a result. */
    public boolean isAlive() {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) return false;
        return true;
    }



    public ExecutorBuilder attach(Activity activity) { return setContext(activity); }

    public ExecutorBuilder forContext(Context context) { return setContext(context); }

    public ExecutorBuilder bindTo(View view) { return setView(view); }

    public Object getOwner() { return view != null ? view : context != null ? context : owner; }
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
}
