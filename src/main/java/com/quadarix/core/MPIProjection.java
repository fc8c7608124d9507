package com.quadarix.core;

import android.graphics.Point;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * Converts between coordinates and the map view's screen pixels for the current camera.
 */
public interface MPIProjection {
    @Nullable
    Point toScreenLocation(MPLatLng latLng);

    @Nullable
    MPLatLng fromScreenLocation(Point point);

    /** The part of the map on screen; throws IllegalStateException while the map view has no size. */
    VisibleRegion getVisibleRegion();

    /**
     * Its one field is final and public, so the region's bounds are read directly.
     */
    final class VisibleRegion {
        public final MPLatLngBounds latLngBounds;

        public VisibleRegion(MPLatLngBounds latLngBounds) {
            this.latLngBounds = latLngBounds;
        }
    }
}
