/*
 * Builds a linked route graph from one parsed graph. Every node is first turned into an MPNodeData
 * keyed by its id, and then each edge is added to the edge lists of both of its end nodes. This
 * lets a walk reach a node's neighbours from either end.
 */
package com.quadarix.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One venue's route graph, linked: its nodes, each holding the edges that meet it.
 */
final class RouteGraph {
    private final MPNodeData[] nodes;

    RouteGraph(GraphCollection.Graph graph) {
        Map<String, MPNodeData> byId = new LinkedHashMap<>();
        if (graph.nodes != null) {
            for (GraphCollection.Node node : graph.nodes) {
                byId.put(node.id, new MPNodeData(node.id, new MPRouteCoordinate(node.lat, node.lng, node.floor)));
            }
        }
        if (graph.edges != null) {
            for (GraphCollection.Edge edge : graph.edges) {
                MPNodeData from = byId.get(edge.from);
                MPNodeData to = byId.get(edge.to);
                // An edge that names an unknown node id is dropped. Because all nodes are read
                // before any edge, a repeated node id has already replaced the earlier node in the
                // map, so edges attach to the last one.
                if (from == null || to == null) continue;
                RouteEdge routeEdge = new RouteEdge(from, to, edge.highway);
                from.edgesList.add(routeEdge);
                to.edgesList.add(routeEdge);
            }
        }
        nodes = byId.values().toArray(new MPNodeData[0]);
    }

    boolean hasData() {
        return nodes.length > 0;
    }

    MPNodeData[] getNodes() {
        return nodes;
    }
}
