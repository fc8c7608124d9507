package com.quadarix.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread, or on worker threads that may block.
 */
final class MainThreadExecutor {

    /** Unbounded, so a worker blocked on a latch never holds up the work that releases it. */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "QuadaRix-worker");
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private MainThreadExecutor() {
    }

    /** Posts the task to the main thread, also when called from it. */
    static void execute(Runnable task) {
        // Posts even when already on the main thread, so the task runs after the current work
        // returns and not within it.
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void runAsync(Runnable task) {
        WORKERS.execute(task);
    }

    static int threadPriority = Thread.NORM_PRIORITY;

    /** Builds the frame on a worker; the task hands its result to the main thread itself. */
    static void executeRenderTask(MapRenderTask task) {
        // An ordinary worker task; the task posts its own result to the main thread.
        runAsync(task);
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task at once on the main thread, else posts it there. */
    static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            // Runs inline, so the work is done when this returns on the main thread.
            task.run();
        } else {
            execute(task);
        }
    }
}
