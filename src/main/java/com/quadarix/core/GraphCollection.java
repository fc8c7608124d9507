package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route networks, one graph per venue: nodes with a position and a floor, joined by edges
 * whose highway type tells how they are walked ("footway", "steps", "elevator", ...).
 */
class GraphCollection {
    private final List<Graph> graphs;
    private final Map<String, RouteGraph> routeGraphs = new HashMap<>();

    GraphCollection(List<Graph> graphs) {
        // A null list becomes empty, so getGraphs never returns null.
        this.graphs = graphs != null ? graphs : new ArrayList<>();
        // If two graphs share an id, the later one's RouteGraph wins, though getGraphs still lists
        // both.
        for (Graph graph : this.graphs) routeGraphs.put(graph.id, new RouteGraph(graph));
    }

    List<Graph> getGraphs() {
        // This is the held list, not a copy.
        return graphs;
    }

    /** The linked graph whose id is the given provider; null when there is none. */
    RouteGraph get(String provider) {
        return routeGraphs.get(provider);
    }

    /** All graphs of the collections; null entries are skipped. */
    static GraphCollection merge(List<GraphCollection> collections) {
        List<Graph> graphs = new ArrayList<>();
        // The list of collections itself must not be null.
        for (GraphCollection c : collections) {
            if (c != null) graphs.addAll(c.graphs);
        }
        return new GraphCollection(graphs);
    }

    static class Graph {
        String id;
        String venueId;
        List<Node> nodes;
        List<Edge> edges;
    }

    static class Node {
        String id;
        double lat;
        double lng;
        int floor;
    }

    static class Edge {
        String from;
        String to;
        String highway;
    }
}
