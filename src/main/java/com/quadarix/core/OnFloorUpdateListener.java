package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Hears each floor the map control shows, with the id of the building it belongs to.
 */
public interface OnFloorUpdateListener {
    /**
     * buildingId may be null; floorIndex is always given.
     */
    void onFloorUpdate(@Nullable String buildingId, int floorIndex);
}
