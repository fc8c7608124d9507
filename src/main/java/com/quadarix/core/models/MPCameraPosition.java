package com.quadarix.core.models;

/**
 * Where the camera looks: its target, zoom and bearing in degrees.
 */
public class MPCameraPosition {
    private final MPLatLng target;
    private final float zoom;
    private final float bearing;

    /**
     * All fields are final, so a new position is built for every change.
     */
    public MPCameraPosition(MPLatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public MPLatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public float getBearing() {
        return bearing;
    }
}
