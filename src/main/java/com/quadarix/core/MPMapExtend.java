package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * A rectangle on the map, given by its south-west and north-east corners.
 */
public class MPMapExtend extends MPLatLngBounds {

    public MPMapExtend(MPLatLng southWest, MPLatLng northEast) {
        super(southWest, northEast);
    }

    public MPMapExtend(MPLatLngBounds bounds) {
        this(bounds.getSouthWest(), bounds.getNorthEast());
    }

    /** Square metres, measured like {@link MPGeometry#getArea()}. */
    public double area() {
        MPLatLng sw = getSouthWest(), ne = getNorthEast();
        // The width is scaled by cos of the centre latitude, as degrees of longitude narrow away
        // from the equator. E.g. at 60° a box has half the area the same degrees span at the
        // equator.
        return (ne.getLng() - sw.getLng()) * Math.cos(Math.toRadians(getCenter().getLat())) * MPGeometry.METRES_PER_DEGREE
                * (ne.getLat() - sw.getLat()) * MPGeometry.METRES_PER_DEGREE;
    }

    /** Whether the bounds share any part of this rectangle, edges included. */
    boolean overlaps(MPLatLngBounds bounds) {
        MPLatLng sw = getSouthWest(), ne = getNorthEast();
        // Shared edges or corners count, since every test uses <= or >=.
        return bounds.getSouthWest().getLat() <= ne.getLat() && bounds.getNorthEast().getLat() >= sw.getLat()
                && bounds.getSouthWest().getLng() <= ne.getLng() && bounds.getNorthEast().getLng() >= sw.getLng();
    }
}
