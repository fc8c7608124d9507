package com.quadarix.core;

import java.util.List;

/**
 * Told on the main thread when the SDK's locations change; {@code sourceId} names the location
 * source, {@link LocationService#SOURCE_ID}.
 */
interface LocationUpdateListener {
    /** Locations with ids that were not there before. */
    void onLocationsAdded(List<MPLocation> locations, int sourceId);

    /** The whole new list, after locations were replaced or removed. */
    void onLocationsChanged(List<MPLocation> locations, int sourceId);

    /**
     * Sent only on a real change; setting the same status again sends nothing.
     */
    void onStatusChanged(MPLocationSourceStatus status, int sourceId);
}
