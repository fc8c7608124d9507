package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Told once when a load or sync of the SDK has finished, on the main thread.
 */
public interface OnQuadaRixReadyListener {
    /**
     * @param error null when all data is ready, else what went wrong
     */
    void onQuadaRixReady(@Nullable MIError error);
}
