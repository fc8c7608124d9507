package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Told once the map control is set up, with the error when the SDK's data could not be loaded.
 */
public interface OnMapReadyListener {
    /**
     * error is null when the map control's data loaded.
     */
    void onMapReady(@Nullable MIError error);
}
