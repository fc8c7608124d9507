package com.quadarix.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's one set of locations, by id, in load order. The location service fills it at every
 * load; searches and taps read it.
 */
final class LocationStore {
    private static final LocationStore INSTANCE = new LocationStore();

    /**
     * Linked, so a replaced id keeps its first position in load order.
     */
    private final Map<String, MPLocation> mLocations = new LinkedHashMap<>();

    private LocationStore() {
    }

    static LocationStore getInstance() {
        return INSTANCE;
    }

    /** Adds the locations; one with a stored id takes the stored one's place. */
    synchronized void addLocations(List<MPLocation> locations) {
        // A null list throws NullPointerException.
        for (MPLocation location : locations) mLocations.put(location.getLocationId(), location);
    }

    synchronized void setLocations(List<MPLocation> locations) {
        mLocations.clear();
        // Clear and refill happen under one lock, so a reader never sees a half-filled store.
        addLocations(locations);
    }

    /** A new list of the locations the filter keeps, all with a null filter. */
    synchronized List<MPLocation> getLocations(MPFilter filter) {
        List<MPLocation> result = new ArrayList<>();
        for (MPLocation location : mLocations.values()) {
            if (filter == null || filter.matches(location)) result.add(location);
        }
        return result;
    }

    /** The locations on the floor whose bounds overlap the rectangle. */
    List<MPLocation> getLocationsOverlappingRect(MPMapExtend mapExtend, int floorIndex) {
        // This method is not synchronized itself; getLocations takes the lock.
        return getLocations(new MPFilter.Builder().setMapExtend(mapExtend).setFloorIndex(floorIndex).build());
    }
}
