package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations loaded for the applied user roles.
 */
class LocationResult {
    private final List<MPLocation> locations;

    LocationResult(List<MPLocation> locations) {
        this.locations = new ArrayList<>(locations);
    }

    void merge(List<MPLocation> more) {
        locations.addAll(more);
    }
}
