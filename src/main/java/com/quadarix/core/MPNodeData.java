package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a route graph: its id, its position and floor, and every edge that meets it.
 */
final class MPNodeData {
    final String id;
    final MPRouteCoordinate coordinate;
    /**
     * Starts empty and is added to from outside; the list stays mutable.
     */
    final List<RouteEdge> edgesList = new ArrayList<>();

    MPNodeData(String id, MPRouteCoordinate coordinate) {
        this.id = id;
        this.coordinate = coordinate;
    }
}
