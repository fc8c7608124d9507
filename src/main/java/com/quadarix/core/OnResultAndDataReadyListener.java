package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * Receives the result of an asynchronous request, or the error that stopped it.
 */
public interface OnResultAndDataReadyListener<T> {
    /**
     * Answers a request: its result, or the error that stopped it.
     */
    void onResult(T result, MIError error);
}
