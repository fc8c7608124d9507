package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * Receives a loader's result: the data, or null with the error that stopped it.
 */
interface LoadCallback<T> {
    /**
     * LocationService.load blocks until this is called, so a loader must call it once per load.
     */
    void onResult(T data, MIError error);
}
