/*
 * Call guards: one throws whenever it runs off the main thread, and the other's reaction to a
 * false argument depends on developer mode.
 */
package com.quadarix.core;

import android.os.Looper;

final class Checks {
    private Checks() {
    }

    static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }

    /** The condition; a false one is logged, or thrown in developer mode. */
    static boolean checkArgument(boolean condition, String message) {
        if (!condition) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new IllegalArgumentException(message);
            }
            MPDebugLog.LogE("Checks", message);
        }
        // Returned so that callers outside developer mode can still stop on a false condition.
        return condition;
    }
}
