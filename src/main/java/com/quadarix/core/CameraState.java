/*
 * Holds a snapshot of the map camera taken from a map provider. setMapProvider reads the position
 * and projection from the provider's camera operator, and the refresh methods read them again
 * later. Getters return these cached values, so callers see the camera as it was at the last set
 * or refresh, not the live camera. The center point is stored apart from the camera values and
 * changes only through setCenter.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

class CameraState {

    private MPCameraPosition cameraPosition;
    private MPIMapProvider provider;
    private MPIProjection projection;

    private MPLatLng center;

    CameraState(MapControl mapControl) {

    }

    void setMapProvider(MPIMapProvider provider) {
        this.provider = provider;
        // A null provider leaves the earlier position and projection in place.
        if (provider != null) {
            this.cameraPosition = this.provider.getCameraOperator().getCameraPosition();
            this.projection = this.provider.getCameraOperator().getProjection();
        }
    }

    MPLatLngBounds getVisibleBounds() {
        MPLatLngBounds bounds = null;
        try {
            bounds = this.projection.getVisibleRegion().latLngBounds;
        } catch (IllegalStateException e) {
            MPDebugLog.LogE("CameraState", "IllegalStateException caught: " + e.getMessage());
        }
        return bounds;
    }

    MPIMapProvider getMapProvider() {
        return this.provider;
    }

    float getBearing() {
        return this.cameraPosition.getBearing();
    }

    float getZoom() {
        if (this.cameraPosition != null) {
            return (this.cameraPosition.getZoom());
        }

        return 15f; // Default Zoom Level
    }

    /**
     * A provider must have been set first; this replaces the cached position with the operator's
     * current one.
     */
    void refreshCameraPosition() {
        this.cameraPosition = this.provider.getCameraOperator().getCameraPosition();
    }

    void refreshProjection() {
        this.projection = this.provider.getCameraOperator().getProjection();
    }

    MPCameraPosition getCameraPosition() {
        return this.cameraPosition;
    }

    MPIProjection getProjection() {
        return this.projection;
    }

    void setCenter(MPLatLng center) {
        this.center = center;
    }

    MPLatLng getCenter() {
        return this.center;
    }

}
