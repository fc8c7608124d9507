package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import org.junit.Test;

public class GeoMathTest {

    @Test
    public void distancesAndDestinationOnKnownCoordinates() {
        MPLatLng copenhagen = new MPLatLng(55.6761, 12.5683);
        MPLatLng aarhus = new MPLatLng(56.1629, 10.2039);
        // For about 157 km both formulas agree to within 1 m.
        assertEquals(156943, GeoMath.haversineDistance(copenhagen, aarhus), 1);
        assertEquals(156943, GeoMath.greatCircleDistance(copenhagen, aarhus), 1);

        // One degree of longitude at the equator is 111195 m on the mean-radius sphere.
        MPLatLng east = GeoMath.destinationPoint(new MPLatLng(0, 0), 111195.08, 90);
        assertEquals(0, east.getLat(), 1e-9);
        assertEquals(1, east.getLng(), 1e-6);

        // Crossing the antimeridian wraps into [-180, 180).
        MPLatLng wrapped = GeoMath.destinationPoint(new MPLatLng(0, 179.5), 111195.08, 90);
        // 179.5 + 1 = 180.5, which wraps to -179.5.
        assertEquals(-179.5, wrapped.getLng(), 1e-6);
    }

    @Test
    public void boundsAtZoomHoldTheRoomAwayFromTheEquatorAndThePrimeMeridian() {
        // A room at 57 N, 100 E in a 1000 x 1000 px container: at any zoom the bounds given back hold it.
        MPLatLngBounds room = new MPLatLngBounds(new MPLatLng(57.0, 99.999), new MPLatLng(57.004, 100.001));
        // From zoom 2 to 22 in steps of 0.25, 81 zooms in all.
        for (double zoom = 2; zoom <= 22; zoom += 0.25) {
            MPLatLngBounds view = GeoMath.boundsAtZoom(room, zoom, 1000, 1000);
            assertTrue("zoom " + zoom, view.getSouthWest().getLat() <= 57.0 && view.getNorthEast().getLat() >= 57.004
                    && view.getSouthWest().getLng() <= 99.999 && view.getNorthEast().getLng() >= 100.001);
        }
        // In Web Mercator the container spans as many degrees of longitude there as at 0 N, 0 E.
        MPLatLngBounds view = GeoMath.boundsAtZoom(room, 17.0, 1000, 1000);
        MPLatLngBounds atZero = GeoMath.boundsAtZoom(new MPLatLngBounds(new MPLatLng(0, -0.001), new MPLatLng(0.001, 0.001)), 17.0, 1000, 1000);
        // Web Mercator x is linear in longitude, so the degrees a container spans do not depend on
        // latitude.
        assertEquals(atZero.getNorthEast().getLng() - atZero.getSouthWest().getLng(), view.getNorthEast().getLng() - view.getSouthWest().getLng(), 1e-12);
    }
}
