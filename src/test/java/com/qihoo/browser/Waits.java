/*
 * Polls a condition for tests, letting queued main-looper tasks run before every check and
 * sleeping 10 ms between checks, so results posted from background threads get delivered to the
 * main thread.
 */
package com.qihoo.browser;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, background work finishing meanwhile (at most 30 s). */
public final class Waits {
    private Waits() {
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached only after all 3000 checks return false, so a caller never needs its own
        // assertion after this call.
        throw new AssertionError("timed out");
    }
}
