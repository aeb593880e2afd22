/*
 * Keeps a static list of observers and the last published state. notifyChanged stores the new
 * state, publishes it to each live observer and drops dead ones. register replays the last state
 * to sticky observers.
 */
package com.qihoo.browser.settings;

import com.doria.chain.Observables;

import java.util.ArrayList;
import java.util.List;

/** Tells the screens that show the charging-screen switch when it is turned on or off. */
public class ChargingScreenNotifier {
    public static class Params {
        public final boolean enabled;

        public Params(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private static final List<Observables.Observer<?, Params>> sObservers = new ArrayList<>();
    /**
     * Null until the first notifyChanged call, so a sticky observer registered before then gets
     * nothing on register.
     */
    private static Params sLast;

    public static void register(Observables.Observer<?, Params> observer) {
        sObservers.add(observer);
        if (observer.isSticky() && sLast != null) observer.publish(sLast);
    }

    /** The charging screen was turned on or off (enabled); every live observer hears it. */
    public static void notifyChanged(boolean enabled) {
        sLast = new Params(enabled);
        // A copy is iterated, so removing dead observers inside the loop does not disturb the
        // iteration.
        for (Observables.Observer<?, Params> o : new ArrayList<>(sObservers)) {
            if (o.isAlive()) o.publish(sLast);
            else sObservers.remove(o);
        }
    }
}
