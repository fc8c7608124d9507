package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RouteSnapper {

    MPFastSphericalUtils distanceUtils = new MPFastSphericalUtils(0);

    GraphCollection graph;
    NodeStore           nodeStore;

    RouteSnapper(GraphCollection graph, NodeStore nodeStore) {
        this.graph = graph;
        this.nodeStore = nodeStore;
    }

    public static void findRoomsAt(final List<MPNodeData> nodes, OnLocationsReadyListener listener) {
        final List<MPLocation> result = new ArrayList<>();
        final MPLocation noRoom = new MPLocation.Builder().build();

        final ArrayList<MPFilter> filterList = new ArrayList<>();
        for (MPNodeData nodeData : nodes) {
            MPLatLng latLng = nodeData.coordinate.getLatLng();

            // A box of 0.00001 degrees each way around the node, used as a coarse filter before
            // the exact polygon test.
            MPLatLng lowPoint = new MPLatLng(latLng.getLat() - 0.00001, latLng.getLng() - 0.00001);
            MPLatLng highPoint = new MPLatLng(latLng.getLat() + 0.00001, latLng.getLng() + 0.00001);

            MPMapExtend newExtend = new MPMapExtend(lowPoint, highPoint);

            filterList.add(
                    new MPFilter.Builder()
                            .setMapExtend(newExtend)
                            .setFloorIndex(nodeData.coordinate.getFloorIndex()).build()
            );

        }

        // Results are matched to nodes by index, so list i belongs to node i. On error the
        // listener still runs, with an empty list.
        QuadaRix.getInternal().getLocationService().queryLocations(filterList, (list, error) -> {
            if (error == null) {
                for (int i = 0; i < list.size(); i++) {
                    List<MPLocation> locations = list.get(i);
                    MPNodeData nodeData = nodes.get(i);

                    List<MPLocation> candidates = new ArrayList<>();

                    for (MPLocation location : locations) {
                        boolean isInsidePolygon = location.getGeometry().isInside(nodeData.coordinate.getLatLng());

                        if (location.getBaseType().equals(MPLocationBaseType.ROOM) && isInsidePolygon) {
                            candidates.add(location);
                        }
                    }
                    if (candidates.size() > 1) {
                        // The smallest room comes first, so the innermost of nested rooms wins.
                        // The area difference is cut to int, so rooms whose areas differ by less
                        // than 1 compare equal.
                        Collections.sort(candidates,
                                (MPLocation a, MPLocation b) -> (int) (a.getGeometry().getArea() -
                                        b.getGeometry().getArea()));
                    }
                    if (candidates.size() > 0) {
                        result.add(candidates.get(0));
                    } else {
                        // Empty location for paths not in rooms ...
                        result.add(noRoom);
                    }
                }
            }

            listener.onLocationsReady(result, null);
        });

    }

    /**
     * Returns null when the provider has no graph, or when no edges belong to the nearest nodes on
     * the start floor. Edges that meet an excluded node (by id) are passed over.
     */
    public RouteEdge findNearestEdge(MPPoint startPoint, final String provider, final List<String> excludedNodeIds) {
        int floor = startPoint.getFloorIndex();

        ArrayList<MPNodeData> candidateNodes = null;

        if (graph.get(provider) != null) {
            candidateNodes = new ArrayList<>();
            ArrayList<Double> distanceList = new ArrayList<>();

            MPLatLng latLng = startPoint.getLatLng();
            double lat = latLng.getLat();
            double lng = latLng.getLng();
            distanceUtils.updateReferenceLatitude(lat);

            MPNodeData[] nodeList = NodeStore.getNodes().get(provider);

            if (nodeList != null) {

                for (MPNodeData node : nodeList) {
                    if (node == null) {
                        continue;
                    }

                    MPRouteCoordinate coordinate = node.coordinate;

                    if (coordinate.getFloorIndex() == floor) {
                        // KISS: Only run it, once, to select the closest items:
                        int insertStep = distanceList.size() < 10 ? 1 : 0;
                        // Squared distance is enough for ranking and saves the square root.
                        double dist = distanceUtils.sqrDistance
                                (lat, lng, coordinate.latitude, coordinate.longitude);

                        int insertIndex = 0;
                        for (Double storedDistance : distanceList) {
                            // The list stays sorted ascending, so insertIndex is where dist goes
                            // to keep that order.
                            if (dist < storedDistance || distanceList.isEmpty()) {
                                insertStep = 1;
                                break;
                            } else {
                                insertIndex++;
                            }
                        }

                        if (insertStep != 0) {
                            distanceList.add(insertIndex, dist);
                            candidateNodes.add(insertIndex, node);

                            // Keep at most the 10 closest nodes as candidates
                            if (candidateNodes.size() > 10) {
                                distanceList.remove(distanceList.size() - 1);
                                candidateNodes.remove(candidateNodes.size() - 1);
                            }
                        }
                    }
                }
            }
        }

        if (candidateNodes == null) {
            return null;
        }

        RouteEdge bestEdge = null;
        double closestDistance = Double.MAX_VALUE;

        for (MPNodeData candNode : candidateNodes) {
            List<RouteEdge> candEdges = candNode.edgesList;

            for (RouteEdge candEdge : candEdges) {
                if (excludedNodeIds.contains(candEdge.getBeginNode().id) || excludedNodeIds.contains(candEdge.getEndNode().id)) {
                    continue;
                }
                MPLatLng testPoint = startPoint.getLatLng();
                double dist = GeoMath.greatCircleDistance(testPoint, foot(testPoint, candEdge));

                // A strict comparison keeps the first edge found on ties.
                if (closestDistance > dist) {
                    closestDistance = dist;
                    bestEdge = candEdge;
                }
            }
        }
        return bestEdge;
    }

    /** The point of the edge nearest to the test point. */
    static MPLatLng foot(MPLatLng testPoint, RouteEdge edge) {
        MPLatLng endLatLng = edge.getEndNode().coordinate.getLatLng();
        MPLatLng beginLatLng = edge.getBeginNode().coordinate.getLatLng();

        // A zero-length edge would make SqrAB zero, so its single point is used instead.
        if (endLatLng.equals(beginLatLng)) {
            return beginLatLng;
        }

        // Lat and lng in radians are used as flat x and y, lng scaled by cos(lat) so
        // both are one scale.
        double cosLat = Math.cos(Math.toRadians(testPoint.getLat()));
        double dX = Math.toRadians(testPoint.getLat());
        double dY = Math.toRadians(testPoint.getLng()) * cosLat;

        double x1 = Math.toRadians(endLatLng.getLat());
        double y1 = Math.toRadians(endLatLng.getLng()) * cosLat;

        double x2 = Math.toRadians(beginLatLng.getLat());
        double y2 = Math.toRadians(beginLatLng.getLng()) * cosLat;

        // Calculate the projection of a point on the line A-B:
        // p = (AP . AB) / |AB|^2
        // If 0 < p < 1 the point is projected on the line in between
        // the two end points, if p <= 0 it is projected on A,
        // if p >= 1 it is projected on B.

        double AB_x = (x2 - x1);
        double AB_y = (y2 - y1);

        double AP_x = (dX - x1);
        double AP_y = (dY - y1);

        double AP_dot_AB = (AP_x * AB_x) + (AP_y * AB_y);
        double SqrAB = (AB_x * AB_x) + (AB_y * AB_y);

        // The projection ratio p. For example p = 0.5 means the foot lies at the edge
        // midpoint.
        double ratio = AP_dot_AB / SqrAB;

        // If result is less than 0, then the point is not projecting on the line
        if (ratio <= 0.0) {

            // The point is projected on the start of this edge vector
            return endLatLng;

        } else if (ratio >= 1.0) {

            // The point is projected on the end point of the edge vector
            return beginLatLng;

        }

        // The foot of the point on the edge.
        return new MPLatLng(
                endLatLng.getLat() + (beginLatLng.getLat() - endLatLng.getLat()) * ratio,
                endLatLng.getLng() + (beginLatLng.getLng() - endLatLng.getLng()) * ratio
        );
    }

    public boolean hasRouteData(String provider) {
        RouteGraph routeGraph = graph.get(provider);
        return routeGraph != null ? routeGraph.hasData() : false;
    }

}
