package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The features of one derived layer type: "floorplan", "wall" or "extrusion".
 */
class LayerCollection {
    private final List<MPLocation> locations;
    private final String type;

    LayerCollection(List<MPLocation> locations, String type) {
        // A null list becomes empty, so getLocations never returns null.
        this.locations = locations != null ? locations : new ArrayList<>();
        this.type = type;
    }

    List<MPLocation> getLocations() {
        // This is the held list, not a copy.
        return locations;
    }

    /** One collection of the given type with the features of all; null entries are skipped. */
    static LayerCollection merge(List<LayerCollection> layers, String type) {
        List<MPLocation> locations = new ArrayList<>();
        // The list of layers itself must not be null. The types of the inputs are not checked.
        for (LayerCollection layer : layers) {
            if (layer != null) locations.addAll(layer.locations);
        }
        return new LayerCollection(locations, type);
    }
}
