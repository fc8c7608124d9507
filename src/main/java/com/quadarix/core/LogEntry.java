package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One package of usage events for an API key, uploaded as JSON once it is full. Its events are
 * also kept in the log database until the entry is closed.
 */
class LogEntry {
    static final int MAX_EVENTS = 50;

    private final String apiKey;
    private final String fileName;
    private final long startTime;
    private long endTime;
    private final List<LogEvent> events = new ArrayList<>();
    /**
     * Transient, so the database and tracker stay out of the entry's serialized form.
     */
    private transient LogDatabase database;
    private transient RequestTracker requestTracker;

    LogEntry(LogDatabase database, String apiKey) {
        this.database = database;
        this.apiKey = apiKey;
        this.startTime = System.currentTimeMillis();
        // The random UUID keeps two entries started in the same millisecond apart.
        this.fileName = "log_" + startTime + "_" + UUID.randomUUID();
    }

    synchronized void addEvent(LogEvent event) {
        events.add(event);
        // Each event is also written to the database, so pending events are kept there until
        // close.
        if (database != null) database.insert(fileName, MPJsonParser.toJson(event));
    }

    synchronized boolean isReadyForUpload() {
        // Adding past MAX_EVENTS is not refused; this only reports that the entry is full.
        return events.size() >= MAX_EVENTS;
    }

    synchronized void close() {
        endTime = System.currentTimeMillis();
        // Close removes the entry's rows but keeps its events in memory.
        if (database != null) database.delete(fileName);
    }

    String getFileName() {
        return fileName;
    }

    String getApiKey() {
        return apiKey;
    }

    synchronized RequestTracker getRequestTracker() {
        if (requestTracker == null) requestTracker = new RequestTracker();
        return requestTracker;
    }
}
