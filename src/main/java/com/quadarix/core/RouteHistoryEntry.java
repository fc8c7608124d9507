/*
 * Immutable record of one computed route: its result, origin and destination points with display
 * names, and a timestamp, all set once in the constructor and only read through getters.
 */
package com.quadarix.core;

final class RouteHistoryEntry {
    private final MPRouteResult routeResult;
    private final MPPoint destination;
    private final long timestamp;
    private final String originName;
    private final String destinationName;
    private final MPPoint origin;

    /**
     * Object arguments are stored as passed, without null checks.
     */
    public RouteHistoryEntry(MPRouteResult routeResult, MPPoint origin, MPPoint destination, long timestamp, String originName, String destinationName) {
        this.routeResult = routeResult;
        this.origin = origin;
        this.destination = destination;
        this.timestamp = timestamp;
        this.originName = originName;
        this.destinationName = destinationName;
    }

    public MPPoint getOrigin() {
        return origin;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public MPRouteResult getRouteResult() {
        return routeResult;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public MPPoint getDestination() {
        return destination;
    }

    public String getOriginName() {
        return originName;
    }
}
