package com.quadarix.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time, in order, on a background thread.
 */
class TaskQueue {
    /**
     * One thread means tasks never overlap and run in the order they were given.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TaskQueue");
        // A daemon thread does not keep the JVM alive while tasks remain queued.
        thread.setDaemon(true);
        return thread;
    });

    void execute(Runnable task) {
        executor.execute(task);
    }
}
