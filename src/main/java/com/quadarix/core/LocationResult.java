package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations loaded for the applied user roles.
 */
class LocationResult {
    private final List<MPLocation> locations;

    LocationResult(List<MPLocation> locations) {
        // A copy, so later changes to the caller's list do not show here.
        this.locations = new ArrayList<>(locations);
    }

    /**
     * Takes in a newer answer for the same key. The backend always answers with a key's whole
     * list, so the newer list replaces the held one, in this same result.
     */
    void merge(List<MPLocation> more) {
        // The list must not be the one from getLocations: clear would empty it before it is read.
        locations.clear();
        locations.addAll(more);
    }

    List<MPLocation> getLocations() {
        return locations;
    }
}
