package com.quadarix.core.models;

import com.quadarix.core.MPIProjection;

/**
 * The map's camera: where it looks, how screen pixels and coordinates relate, and moving it.
 */
public interface MPICameraOperator {
    MPIProjection getProjection();

    MPCameraPosition getCameraPosition();

    /**
     * Takes target, zoom and bearing together as one position.
     */
    void moveCamera(MPCameraPosition position);
}
