package com.quadarix.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread of its own for the render loop, which holds it for as long as the loop runs.
 */
final class RenderHandler {
    private final HandlerThread mThread;
    private final Handler mHandler;

    RenderHandler(String name) {
        mThread = new HandlerThread(name);
        mThread.start();
        // getLooper() blocks until the thread's looper exists and gives null if the thread was
        // never started, so start() must come first.
        mHandler = new Handler(mThread.getLooper());
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** Ends the thread once the runnable it runs has returned. */
    void quit() {
        // Messages already due still run before the looper stops; anything posted after this call
        // is dropped.
        mThread.quitSafely();
    }
}
