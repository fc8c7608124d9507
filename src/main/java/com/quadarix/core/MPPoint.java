package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

public class MPPoint extends MPGeometry {
    private final MPLatLng latLng;

    public MPPoint(MPLatLng latLng) {
        this.latLng = latLng;
    }

    public MPLatLng getLatLng() {
        return latLng;
    }
}
