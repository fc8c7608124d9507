/*
 * Holds the solution's venues and picks among them by map position. The default venue comes from
 * list order, the venues for a visible region come from overlap with their outline bounds, and the
 * camera-target venue comes from containment or centre distance. Both position queries skip venues
 * without a geometry.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class MPVenueCollection {
    private final List<MPVenue> venues;

    MPVenueCollection(List<MPVenue> venues) {
        this.venues = venues;
    }

    public List<MPVenue> getVenues() {
        return venues;
    }

    /** The venue the map starts on: the solution's first. */
    @Nullable
    public MPVenue getDefaultVenue() {
        // An empty list gives null rather than throwing.
        return venues.isEmpty() ? null : venues.get(0);
    }

    /** The venues whose outline overlaps the bounds. */
    public List<MPVenue> getVenuesInBounds(MPLatLngBounds bounds) {
        MPMapExtend extend = new MPMapExtend(bounds);
        List<MPVenue> result = new ArrayList<>();
        for (MPVenue venue : venues) {
            if (venue.getGeometry() != null && extend.overlaps(venue.getGeometry().getBounds())) result.add(venue);
        }
        return result;
    }

    /** The venue the target is inside, else the one whose centre is nearest. */
    @Nullable
    public static MPVenue getVenueClosestToCameraTarget(MPLatLng target, List<MPVenue> venues) {
        MPVenue closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (MPVenue venue : venues) {
            if (venue.getGeometry() == null) continue;
            // A target inside the outline scores 0, so that venue beats any venue measured by
            // centre distance. Ties keep the earlier venue because the comparison is strict.
            double distance = venue.getGeometry().isInside(target) ? 0
                    : GeoMath.haversineDistance(target, venue.getGeometry().getBounds().getCenter());
            if (distance < closestDistance) {
                closest = venue;
                closestDistance = distance;
            }
        }
        return closest;
    }
}
