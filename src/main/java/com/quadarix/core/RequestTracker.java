package com.quadarix.core;

/**
 * The requests a log entry is still waiting on; closing the entry gives up on them. An entry is
 * only uploaded once it is closed, so an open entry never has any.
 */
class RequestTracker {

    /**
     * An open entry never has requests waiting, so nothing is given up here.
     */
    void cancelPending() {
    }
}
