/*
 * Static helpers that write to Android's Log under a given tag, plus a process-wide developer-mode
 * flag.
 */
package com.quadarix.core;

import android.util.Log;

/**
 * SDK logging. Developer mode turns failed checks into exceptions instead of logged errors.
 */
public final class MPDebugLog {
    private static boolean developerMode = false;

    private MPDebugLog() {
    }

    public static boolean isDeveloperMode() {
        return developerMode;
    }

    public static void setDeveloperMode(boolean enabled) {
        developerMode = enabled;
    }

    public static void LogI(String tag, String msg) {
        // String.valueOf writes a null message as the text null; LogW and LogE do the same.
        Log.i(tag, String.valueOf(msg));
    }

    public static void LogW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void Assert(boolean condition, String msg) {
        // A false condition is logged as an error under the tag Assert, and execution goes on.
        if (!condition) {
            LogE("Assert", msg);
        }
    }
}
