package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The named layers of a venue's route network that routes can be shown or restricted by.
 */
class RouteLayerCollection {
    private final List<RouteLayer> routeLayers;

    RouteLayerCollection(List<RouteLayer> routeLayers) {
        // A null list becomes empty, so merge and callers never meet null.
        this.routeLayers = routeLayers != null ? routeLayers : new ArrayList<>();
    }

    List<RouteLayer> getRouteLayers() {
        return routeLayers;
    }

    /** All route layers of the collections; null entries are skipped. */
    static RouteLayerCollection merge(List<RouteLayerCollection> collections) {
        List<RouteLayer> layers = new ArrayList<>();
        // Keeps the order of the collections; layers found in several collections appear once per
        // collection.
        for (RouteLayerCollection c : collections) {
            if (c != null) layers.addAll(c.routeLayers);
        }
        return new RouteLayerCollection(layers);
    }

    static class RouteLayer {
        String id;
        String venueId;
        String name;
    }
}
