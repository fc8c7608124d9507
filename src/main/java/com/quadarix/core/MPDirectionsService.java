package com.quadarix.core;

/**
 * Routes through the synced route network. Holds the graph and route layers the sync hands it.
 */
class MPDirectionsService {
    private static volatile GraphCollection sGraph;
    private static volatile RouteLayerCollection sRouteLayers;

    static boolean hasGraph() {
        return sGraph != null;
    }

    static void setGraph(GraphCollection graph) {
        sGraph = graph;
    }

    static boolean hasRouteLayers() {
        return sRouteLayers != null;
    }

    static void setRouteLayers(RouteLayerCollection routeLayers) {
        sRouteLayers = routeLayers;
    }
}
