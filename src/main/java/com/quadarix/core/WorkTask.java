package com.quadarix.core;

/**
 * A unit of background work that reports its start and end.
 */
abstract class WorkTask {
    /**
     * Volatile so a state set on one thread is seen by others without locking.
     */
    private volatile TaskState mState;

    abstract void execute(TaskStartCallback startCallback, TaskEndCallback endCallback);

    void setState(TaskState state) {
        mState = state;
    }
}
