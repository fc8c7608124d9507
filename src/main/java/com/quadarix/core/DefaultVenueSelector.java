package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

/**
 * Shows the solution's default venue when the map control is set up, unless the map has shown a
 * venue already: the camera moves to the venue and the venue becomes the current one.
 */
final class DefaultVenueSelector {
    private final MapControl mMapControl;
    /**
     * Volatile so a venue reported on one thread is seen by selectVenue on another.
     */
    private volatile boolean mVenueShown;

    DefaultVenueSelector(MapControl mapControl) {
        mMapControl = mapControl;
    }

    /** Told of each venue the map shows. */
    void onVenueChanged(MPVenue venue) {
        mVenueShown = true;
    }

    void selectVenue(MPVenue venue) {
        // Once any venue has been shown the default is never applied; nothing resets the flag.
        if (mVenueShown) {
            return;
        }
        MPLatLngBounds bounds = venue.getGeometry() != null ? venue.getGeometry().getBounds() : null;
        // Without geometry or a map provider the camera stays, but the venue still becomes
        // current.
        if (bounds != null && mMapControl.getMapProvider() != null) {
            MPSolution solution = QuadaRix.getSolution();
            // No padding and no animation; the fit zoom is capped by the solution's automated zoom
            // limit, if any.
            CameraAnimator.animateToBounds(mMapControl.getMapProvider(), bounds, 0, false, 0, null, true,
                    solution != null ? solution.getConfig().getAutomatedZoomLimit() : null);
        }
        // Passed on as if the venue had been found at the camera target.
        mMapControl.getFloorManager().getVenueFoundListener().onVenueFoundAtCameraTargetListener(venue);
    }
}
