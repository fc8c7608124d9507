package com.quadarix.core;

import java.util.HashSet;
import java.util.Set;

/**
 * The requests a log entry is still waiting on; closing the entry gives up on them.
 */
class RequestTracker {
    private final Set<String> mPending = new HashSet<>();

    synchronized void cancelPending() {
        mPending.clear();
    }
}
