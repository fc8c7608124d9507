package com.quadarix.core;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;

/**
 * Routes through the synced route network. Holds the graph and route layers the sync hands it;
 * {@link #query} finds the shortest route between two points over the graph.
 */
public class MPDirectionsService {
    /**
     * Volatile, so a graph set by the sync is seen by the threads that route.
     */
    private static volatile GraphCollection sGraph;
    private static volatile NodeStore sNodeStore;
    private static volatile RouteLayerCollection sRouteLayers;

    private OnResultAndDataReadyListener<MPRouteResult> routeResultListener;

    static boolean hasGraph() {
        return sGraph != null;
    }

    static void setGraph(GraphCollection graph) {
        // The store is written before the graph, and routeSnapper reads the graph first, so a
        // graph is never paired with an older store.
        sNodeStore = new NodeStore(graph);
        sGraph = graph;
    }

    static boolean hasRouteLayers() {
        return sRouteLayers != null;
    }

    static void setRouteLayers(RouteLayerCollection routeLayers) {
        sRouteLayers = routeLayers;
    }

    static RouteSnapper routeSnapper() {
        return new RouteSnapper(sGraph, sNodeStore);
    }

    /** Told on the main thread of each query's route, or of the error when there is none. */
    public void setRouteResultListener(OnResultAndDataReadyListener<MPRouteResult> listener) {
        routeResultListener = listener;
    }

    /**
     * Finds the shortest route from the origin to the destination, each on its floor: both are
     * snapped to their nearest edge of the graph whose edge is nearest the origin, the route runs
     * through their feet on those edges, and it is split into a leg per floor.
     */
    public void query(MPPoint origin, MPPoint destination) {
        // Read now, so a later setRouteResultListener does not redirect this query's answer.
        OnResultAndDataReadyListener<MPRouteResult> listener = routeResultListener;
        MainThreadExecutor.runAsync(() -> {
            MPRoute route = route(origin, destination);
            // With no route the listener gets null and this error; with a route it gets no error.
            MIError error = route == null ? new MIError(MIErrorEnum.UNKNOWN_ERROR, "No route from origin to destination") : null;
            if (listener != null) {
                // Only the listener call is posted with execute; the search itself runs through
                // runAsync.
                MainThreadExecutor.execute(() -> listener.onResult(route == null ? null : new MPRouteResult(route), error));
            }
        });
    }

    private static MPRoute route(MPPoint origin, MPPoint destination) {
        RouteSnapper snapper = routeSnapper();
        // No graph synced yet means no route.
        if (snapper.graph == null) return null;
        GraphCollection.Graph nearest = null;
        RouteEdge first = null;
        double nearestDistance = Double.MAX_VALUE;
        for (GraphCollection.Graph graph : snapper.graph.getGraphs()) {
            // Graphs without route data cannot be snapped to and are skipped.
            if (!snapper.hasRouteData(graph.id)) continue;
            RouteEdge edge = snapper.findNearestEdge(origin, graph.id, Collections.emptyList());
            // Measured to the foot on the edge, not to the edge's nodes, so a long edge that
            // passes close to the origin wins.
            double distance = edge == null ? Double.MAX_VALUE : origin.distanceTo(foot(origin, edge));
            // Strictly less, so on a tie the earlier graph is kept.
            if (distance < nearestDistance) {
                nearest = graph;
                first = edge;
                nearestDistance = distance;
            }
        }
        if (nearest == null) return null;
        // The destination is snapped in the origin's graph only, even when another graph lies
        // nearer to it.
        RouteEdge last = snapper.findNearestEdge(destination, nearest.id, Collections.emptyList());
        List<MPPoint> points = new ArrayList<>();
        List<String> highways = new ArrayList<>();
        // A null last means the origin's graph has no edge for the destination.
        if (last == null || !shortestPath(origin, first, destination, last, points, highways)) return null;
        return new MPRoute(legs(steps(points, highways), nearest.venueId));
    }

    /** The point of the edge nearest to the given point, on the given point's floor. */
    private static MPPoint foot(MPPoint point, RouteEdge edge) {
        // The foot keeps the given point's floor, not the floor of the edge's nodes.
        return new MPPoint(RouteSnapper.foot(point.getLatLng(), edge), point.getFloorIndex());
    }

    /**
     * Dijkstra from the origin's foot on its edge, through that edge's ends, to the ends of the
     * destination's edge and its foot there; along the edge when both feet are on one. Fills the
     * path's points, origin, feet and destination included, and each segment's highway; false
     * when no path joins the two.
     */
    private static boolean shortestPath(MPPoint origin, RouteEdge first, MPPoint destination, RouteEdge last,
                                        List<MPPoint> points, List<String> highways) {
        MPPoint from = foot(origin, first);
        MPPoint to = foot(destination, last);
        Map<MPNodeData, Double> cost = new HashMap<>();
        Map<MPNodeData, RouteEdge> via = new HashMap<>();
        PriorityQueue<Map.Entry<MPNodeData, Double>> queue = new PriorityQueue<>(Map.Entry.comparingByValue());
        // Both ends of the origin's edge start with their distance from the origin's foot.
        for (MPNodeData node : new MPNodeData[]{first.getBeginNode(), first.getEndNode()}) {
            double c = from.distanceTo(point(node));
            // Keeps the lower cost when both ends are the same node.
            if (c < cost.getOrDefault(node, Double.MAX_VALUE)) {
                cost.put(node, c);
                queue.add(new AbstractMap.SimpleEntry<>(node, c));
            }
        }
        while (!queue.isEmpty()) {
            Map.Entry<MPNodeData, Double> head = queue.poll();
            MPNodeData node = head.getKey();
            // The entry is stale because a cheaper cost for this node was queued later, so it is
            // skipped.
            if (head.getValue() > cost.get(node)) continue;
            for (RouteEdge edge : node.edgesList) {
                // Edges are walked both ways, from whichever end this node is.
                MPNodeData next = edge.getBeginNode() == node ? edge.getEndNode() : edge.getBeginNode();
                double c = head.getValue() + point(node).distanceTo(point(next));
                if (c < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, c);
                    via.put(next, edge);
                    queue.add(new AbstractMap.SimpleEntry<>(next, c));
                }
            }
        }
        MPNodeData end = null;
        // On a shared edge, walking straight between the two feet competes with leaving through a
        // node and coming back.
        double best = first == last ? from.distanceTo(to) : Double.MAX_VALUE;
        for (MPNodeData node : new MPNodeData[]{last.getBeginNode(), last.getEndNode()}) {
            Double c = cost.get(node);
            // The total is the cost to the node plus that node's distance to the destination's
            // foot.
            if (c != null && c + point(node).distanceTo(to) < best) {
                best = c + point(node).distanceTo(to);
                end = node;
            }
        }
        // With first == last and no cheaper way through a node, end stays null and the path is
        // just the two feet.
        if (end == null && first != last) return false;
        // The path is built from the back: first the destination's foot and the destination, then
        // nodes are put in front of them.
        points.add(to);
        highways.add(last.getHighway());
        points.add(destination);
        highways.add(last.getHighway());
        // A node reached with no edge is an end of the origin's edge.
        for (MPNodeData node = end; node != null; ) {
            // Following via back from the end node gives the nodes in reverse order, so each one
            // goes to the front.
            points.add(0, point(node));
            RouteEdge edge = via.get(node);
            // Each node takes the highway of the edge that reached it, so highways[i] belongs to
            // the segment from points[i] to points[i + 1].
            highways.add(0, edge == null ? first.getHighway() : edge.getHighway());
            node = edge == null ? null : edge.getBeginNode() == node ? edge.getEndNode() : edge.getBeginNode();
        }
        points.add(0, from);
        highways.add(0, first.getHighway());
        // The origin gets no highway, so there is one fewer highway than points: with two path
        // nodes, 6 points and 5 highways.
        points.add(0, origin);
        return true;
    }

    /** Runs of segments with one highway; a run that changes floor is a step of its own. */
    private static List<MPRouteStep> steps(List<MPPoint> points, List<String> highways) {
        List<MPRouteStep> steps = new ArrayList<>();
        List<MPPoint> stepPoints = null;
        boolean stepChangesLevel = false;
        for (int i = 0; i < highways.size(); i++) {
            // i + 1 is always in range because points has one more entry than highways.
            boolean levelChange = points.get(i).getFloorIndex() != points.get(i + 1).getFloorIndex();
            // A step breaks on a new highway, or where floor-changing and flat segments meet.
            if (i == 0 || levelChange != stepChangesLevel || !Objects.equals(highways.get(i), highways.get(i - 1))) {
                stepPoints = new ArrayList<>();
                // Steps next to each other share their boundary point: highways a, a, b on flat
                // segments give the steps a (p0, p1, p2) and b (p2, p3).
                stepPoints.add(points.get(i));
                steps.add(new MPRouteStep(highways.get(i), stepPoints));
                stepChangesLevel = levelChange;
            }
            stepPoints.add(points.get(i + 1));
        }
        return steps;
    }

    private static boolean isLevelChange(List<MPPoint> points) {
        // Judged by the first and last points only, so a step that leaves a floor and comes back
        // to it counts as flat.
        return points.get(0).getFloorIndex() != points.get(points.size() - 1).getFloorIndex();
    }

    /** A new leg starts with each step that changes level. */
    private static List<MPRouteLeg> legs(List<MPRouteStep> steps, String venueId) {
        List<MPRouteLeg> legs = new ArrayList<>();
        List<MPRouteStep> legSteps = new ArrayList<>();
        for (MPRouteStep step : steps) {
            // A level-changing step opens a new leg and belongs to it; the check on legSteps keeps
            // a first such step from leaving an empty leg before it.
            if (isLevelChange(step.getPoints()) && !legSteps.isEmpty()) {
                legs.add(leg(legSteps, venueId));
                legSteps = new ArrayList<>();
            }
            legSteps.add(step);
        }
        // The last leg is always added, so a route always has at least one leg.
        legs.add(leg(legSteps, venueId));
        return legs;
    }

    private static MPRouteLeg leg(List<MPRouteStep> steps, String venueId) {
        // A leg takes its floor from the point where its last step ends.
        int floorIndex = steps.get(steps.size() - 1).getEndLocation().getFloorIndex();
        MPBuildingCollection buildings = QuadaRix.getBuildings();
        if (buildings != null) {
            for (MPBuilding building : buildings.buildings) {
                // Only buildings of the route's venue are searched, and the first floor with the
                // index gives the name.
                if (!Objects.equals(building.getVenueId(), venueId)) continue;
                for (MPFloor floor : building.getFloors()) {
                    if (floor.getFloorIndex() == floorIndex) return new MPRouteLeg(steps, floor.getName());
                }
            }
        }
        // When no floor is found, the index itself becomes the name, for example "2".
        return new MPRouteLeg(steps, String.valueOf(floorIndex));
    }

    private static MPPoint point(MPNodeData node) {
        return new MPPoint(node.coordinate.getLatLng(), node.coordinate.getFloorIndex());
    }
}
