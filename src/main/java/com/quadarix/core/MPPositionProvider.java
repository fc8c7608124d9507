package com.quadarix.core;

import androidx.annotation.NonNull;

/**
 * A source of the device's position, named in position update callbacks. An app hands its own to
 * {@link QuadaRix#setPositionProvider}; the SDK then hears the positions it tells its listeners.
 */
public interface MPPositionProvider {
    /**
     * The SDK adds its own listener here once the provider is set.
     */
    void addOnPositionUpdateListener(@NonNull OnPositionUpdateListener listener);

    void removeOnPositionUpdateListener(@NonNull OnPositionUpdateListener listener);
}
