package com.quadarix.core;

import static org.junit.Assert.assertEquals;

import com.quadarix.core.models.MPLatLng;

import org.junit.Test;

public class GeoMathTest {

    @Test
    public void distancesAndDestinationOnKnownCoordinates() {
        MPLatLng copenhagen = new MPLatLng(55.6761, 12.5683);
        MPLatLng aarhus = new MPLatLng(56.1629, 10.2039);
        assertEquals(156943, GeoMath.haversineDistance(copenhagen, aarhus), 1);
        assertEquals(156943, GeoMath.greatCircleDistance(copenhagen, aarhus), 1);

        // One degree of longitude at the equator is 111195 m on the mean-radius sphere.
        MPLatLng east = GeoMath.destinationPoint(new MPLatLng(0, 0), 111195.08, 90);
        assertEquals(0, east.getLat(), 1e-9);
        assertEquals(1, east.getLng(), 1e-6);

        // Crossing the antimeridian wraps into [-180, 180).
        MPLatLng wrapped = GeoMath.destinationPoint(new MPLatLng(0, 179.5), 111195.08, 90);
        assertEquals(-179.5, wrapped.getLng(), 1e-6);
    }
}
