package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * The position of a route graph node: latitude and longitude in degrees, and its floor.
 */
final class MPRouteCoordinate {
    final double latitude;
    final double longitude;
    private final int floorIndex;

    MPRouteCoordinate(double latitude, double longitude, int floorIndex) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.floorIndex = floorIndex;
    }

    MPLatLng getLatLng() {
        // A new MPLatLng on every call, from the degrees held here.
        return new MPLatLng(latitude, longitude);
    }

    int getFloorIndex() {
        return floorIndex;
    }
}
