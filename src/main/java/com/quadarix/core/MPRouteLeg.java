package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of a route on one floor. A leg after the first starts with the step that changes
 * level to its floor.
 */
public class MPRouteLeg {
    private final List<MPRouteStep> steps;
    private final List<MPPoint> points = new ArrayList<>();
    private final String endFloorName;

    MPRouteLeg(List<MPRouteStep> steps, String endFloorName) {
        this.steps = steps;
        this.endFloorName = endFloorName;
        // Joins the steps into one path, dropping each later step's first point as a repeat of the
        // last one before. E.g. steps of 3 and 4 points give 6.
        for (MPRouteStep step : steps) {
            // A later step with no points makes subList throw.
            List<MPPoint> stepPoints = step.getPoints();
            // Each step starts where the one before ends.
            points.addAll(points.isEmpty() ? stepPoints : stepPoints.subList(1, stepPoints.size()));
        }
    }

    public List<MPRouteStep> getSteps() {
        return steps;
    }

    /** The leg's path, from its start to its end. */
    public List<MPPoint> getPoints() {
        return points;
    }

    public MPPoint getStartLocation() {
        // Throws IndexOutOfBoundsException when no step had points.
        return points.get(0);
    }

    public MPPoint getEndLocation() {
        // Throws IndexOutOfBoundsException when no step had points.
        return points.get(points.size() - 1);
    }

    /** The name of the floor the leg ends on. */
    public String getEndFloorName() {
        return endFloorName;
    }

    /** "stop_reached" when the leg starts at a stop; null here, as routes have no stops. */
    public String getLegStartReason() {
        return null;
    }

    /** "stop_reached" when the leg ends at a stop; null here, as routes have no stops. */
    public String getLegEndReason() {
        return null;
    }

    /** The index of the stop the leg ends at; null here, as routes have no stops. */
    public Integer getStopIndex() {
        return null;
    }
}
