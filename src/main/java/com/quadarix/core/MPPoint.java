package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

public class MPPoint extends MPGeometry {
    private final MPLatLng latLng;

    public MPPoint(MPLatLng latLng) {
        this.latLng = latLng;
    }

    public MPLatLng getLatLng() {
        return latLng;
    }

    /** Metres to the other point. */
    public double distanceTo(MPPoint other) {
        return GeoMath.haversineDistance(latLng, other.latLng);
    }

    @Override
    public double getArea() {
        return 0;
    }

    /** Only the point itself. */
    @Override
    public boolean isInside(MPLatLng latLng) {
        return this.latLng.equals(latLng);
    }

    @Override
    MPLatLngBounds getBounds() {
        return new MPLatLngBounds(latLng, latLng);
    }
}
