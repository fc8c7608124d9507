package com.quadarix.core;

/**
 * One usage event: what happened and when.
 */
class LogEvent {
    private final String type;
    private final long time;

    LogEvent(String type) {
        this.type = type;
        // The time is taken when the event is made, in milliseconds since the epoch.
        this.time = System.currentTimeMillis();
    }
}
