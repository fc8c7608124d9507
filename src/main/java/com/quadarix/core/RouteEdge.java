package com.quadarix.core;

/**
 * An edge of a route graph, walkable both ways, and how it is walked ("footway", "elevator",
 * "steps", ...). An edge between floors joins two nodes at one position.
 */
final class RouteEdge {
    private final MPNodeData beginNode;
    private final MPNodeData endNode;
    /**
     * How the edge is walked, as the graph data names it, for example "steps".
     */
    private final String highway;

    /**
     * One instance sits in both end nodes' edge lists, so changing it would change both.
     */
    RouteEdge(MPNodeData beginNode, MPNodeData endNode, String highway) {
        this.beginNode = beginNode;
        this.endNode = endNode;
        this.highway = highway;
    }

    MPNodeData getBeginNode() {
        return beginNode;
    }

    MPNodeData getEndNode() {
        return endNode;
    }

    String getHighway() {
        return highway;
    }
}
