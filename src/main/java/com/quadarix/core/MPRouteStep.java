package com.quadarix.core;

import java.util.List;

/**
 * A stretch of a route walked one way: along one kind of path, or one change of level.
 */
public class MPRouteStep {
    private final String highway;
    private final List<MPPoint> points;

    MPRouteStep(String highway, List<MPPoint> points) {
        this.highway = highway;
        this.points = points;
    }

    /**
     * How the step is walked: "footway", or a level change named as in
     * {@link MPDirectionsRenderer#ACTION_NAMES} ("elevator", "steps", ...).
     */
    public String getHighway() {
        return highway;
    }

    /**
     * Throws when the step has no points, so every step needs at least one.
     */
    public MPPoint getStartLocation() {
        return points.get(0);
    }

    /**
     * Same point as the start when the step holds one point.
     */
    public MPPoint getEndLocation() {
        return points.get(points.size() - 1);
    }

    List<MPPoint> getPoints() {
        return points;
    }
}
