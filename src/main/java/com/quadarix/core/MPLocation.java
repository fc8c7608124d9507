package com.quadarix.core;

import java.util.List;

/**
 * A place in a venue: a room, an area or a point of interest, on one floor of a building.
 */
public class MPLocation {
    private String id;
    private String type;
    private String name;
    private String venueId;
    private String buildingId;
    private int floorIndex;
    private List<String> categories;
    private MPGeometry geometry;

    public MPGeometry getGeometry() {
        return geometry;
    }
}
