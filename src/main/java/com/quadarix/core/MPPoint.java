/*
 * A single position on a floor, shaped as a geometry so code that handles MPGeometry can treat it
 * like a shape. It has zero area, bounds collapsed onto the position, and contains only an equal
 * position.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * A position on a floor; floor 0 unless given.
 */
public class MPPoint extends MPGeometry {
    private final MPLatLng latLng;
    private final int floorIndex;

    public MPPoint(MPLatLng latLng) {
        this(latLng, 0);
    }

    public MPPoint(MPLatLng latLng, int floorIndex) {
        this.latLng = latLng;
        this.floorIndex = floorIndex;
    }

    public MPPoint(MPPoint other) {
        this(other.latLng, other.floorIndex);
    }

    public MPLatLng getLatLng() {
        return latLng;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public double getLat() {
        return latLng.getLat();
    }

    /** Metres to the other point. */
    public double distanceTo(MPPoint other) {
        // Haversine great-circle distance between the two positions. Floor indices are not
        // compared, so points at the same spot on different floors are 0 m apart.
        return GeoMath.haversineDistance(latLng, other.latLng);
    }

    @Override
    public double getArea() {
        return 0;
    }

    /** Only the point itself. */
    @Override
    public boolean isInside(MPLatLng latLng) {
        // Compares with MPLatLng's equals, so the floor index plays no part.
        return this.latLng.equals(latLng);
    }

    @Override
    MPLatLngBounds getBounds() {
        // South-west and north-east are the same position, giving a box of zero size.
        return new MPLatLngBounds(latLng, latLng);
    }
}
