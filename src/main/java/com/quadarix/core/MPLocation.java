package com.quadarix.core;

import java.util.Collections;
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
    private MPLocationBaseType baseType;
    private MPLocationSettings settings;

    public MPGeometry getGeometry() {
        return geometry;
    }

    public String getLocationId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The keys of the categories the location belongs to; empty when none. */
    public List<String> getCategories() {
        return categories == null ? Collections.emptyList() : categories;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public MPLocationBaseType getBaseType() {
        return baseType;
    }

    /** On the location's floor, the point of a point location, else the centre of its shape's bounds; null without a geometry. */
    public MPPoint getPoint() {
        if (geometry == null) return null;
        return new MPPoint(geometry.getBounds().getCenter(), floorIndex);
    }

    /** True unless the location's settings make it unselectable. */
    public boolean isSelectable() {
        return settings == null || !Boolean.FALSE.equals(settings.getSelectable());
    }

    /** With nothing set, builds an empty location, which stands for "no location". */
    public static class Builder {
        public MPLocation build() {
            return new MPLocation();
        }
    }
}
