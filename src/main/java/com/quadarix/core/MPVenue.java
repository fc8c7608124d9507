package com.quadarix.core;

public class MPVenue {
    private String id;
    private String name;
    private int defaultFloor;
    private MPGeometry geometry;

    /**
     * Matched against building venue ids to find the building under the camera.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDefaultFloor() {
        return defaultFloor;
    }

    /** The venue's outline; null when the solution gives none. */
    MPGeometry getGeometry() {
        return geometry;
    }
}
