package com.quadarix.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The nodes of each route graph by graph id, as RouteSnapper searches them. Filled when the
 * directions service's graph is set; the store made last is the one {@link #getNodes()} answers.
 */
final class NodeStore {
    /**
     * Volatile and only ever replaced whole, never changed in place, so a reader sees one graph's
     * nodes entirely.
     */
    private static volatile Map<String, MPNodeData[]> sNodes = Collections.emptyMap();

    /** A null graph empties the store. */
    NodeStore(GraphCollection graph) {
        Map<String, MPNodeData[]> nodes = new HashMap<>();
        if (graph != null) {
            // A repeated graph id keeps the nodes of the last one.
            for (GraphCollection.Graph g : graph.getGraphs()) nodes.put(g.id, graph.get(g.id).getNodes());
        }
        sNodes = nodes;
    }

    static Map<String, MPNodeData[]> getNodes() {
        return sNodes;
    }
}
