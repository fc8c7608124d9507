package com.quadarix.core;

import android.graphics.Point;

import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * Moves the camera to show a rectangle of the map.
 */
final class CameraAnimator {
    private CameraAnimator() {
    }

    /**
     * Centres the camera on the bounds and, with useDefaultZoom, zooms so that they fill the map
     * view less the padding (pixels), at most to the zoom limit; else the zoom stays. The map
     * moves the camera its own way, so animate and durationMs are hints. onDone runs after.
     */
    static void animateToBounds(MPIMapProvider provider, MPLatLngBounds bounds, int padding, boolean animate,
                                int durationMs, Runnable onDone, boolean useDefaultZoom, Double zoomLimit) {
        MPICameraOperator camera = provider.getCameraOperator();
        MPCameraPosition current = camera.getCameraPosition();
        float zoom = current.getZoom();
        if (useDefaultZoom) {
            // The bounds' share of the visible region's extent in Web Mercator, less the padding,
            // gives how many times the view may be scaled up.
            MPIProjection projection = camera.getProjection();
            MPLatLngBounds visible = null;
            try {
                visible = projection.getVisibleRegion().latLngBounds;
            } catch (IllegalStateException e) {
                // A map view not laid out yet has no visible region: the zoom stays.
                MPDebugLog.LogE("CameraAnimator", "IllegalStateException caught: " + e.getMessage());
            }
            Point vsw = visible == null ? null : projection.toScreenLocation(visible.getSouthWest());
            Point vne = visible == null ? null : projection.toScreenLocation(visible.getNorthEast());
            if (vsw != null && vne != null) {
                // Only ratios of these coordinates are used, so the projection's scale cancels
                // out.
                PixelProjection world = new PixelProjection(1);
                Point2D sw = world.project(bounds.getSouthWest()), ne = world.project(bounds.getNorthEast());
                Point2D wsw = world.project(visible.getSouthWest()), wne = world.project(visible.getNorthEast());
                // The map view's size in pixels, from the visible region's corners.
                double width = Math.abs(vne.x - vsw.x), height = Math.abs(vne.y - vsw.y);
                // The smaller of the two axes wins, so the bounds fit both ways. Example: 1000 px
                // wide with padding 50 keeps 0.9; a visible span 4 times the bounds' width gives
                // 3.6, so the zoom rises by log2(3.6), about 1.85. The 1e-12 floor keeps a
                // zero-size bounds from dividing by zero.
                double scale = Math.min((width - 2.0 * padding) / width * Math.abs(wne.x - wsw.x) / Math.max(1e-12, Math.abs(ne.x - sw.x)),
                        (height - 2.0 * padding) / height * Math.abs(wne.y - wsw.y) / Math.max(1e-12, Math.abs(ne.y - sw.y)));
                zoom += (float) (Math.log(scale) / Math.log(2));
            }
            if (zoomLimit != null) {
                // Applied even when the zoom did not change, so a current zoom past the limit is
                // pulled back.
                zoom = Math.min(zoom, zoomLimit.floatValue());
            }
        }
        // The bearing is kept; only the centre and zoom change.
        camera.moveCamera(new MPCameraPosition(bounds.getCenter(), zoom, current.getBearing()));
        if (onDone != null) {
            // Runs right after moveCamera, not when any map animation ends.
            onDone.run();
        }
    }
}
