package com.quadarix.core;

/**
 * Quick distances between nearby positions: degrees scaled to metres on a plane, east-west by the
 * cosine of a reference latitude.
 */
final class MPFastSphericalUtils {
    private double cosReferenceLatitude;

    MPFastSphericalUtils(double referenceLatitude) {
        updateReferenceLatitude(referenceLatitude);
    }

    void updateReferenceLatitude(double latitude) {
        cosReferenceLatitude = Math.cos(Math.toRadians(latitude));
    }

    /** Square metres between the two positions. */
    double sqrDistance(double lat1, double lng1, double lat2, double lng2) {
        double north = (lat2 - lat1) * MPGeometry.METRES_PER_DEGREE;
        // A degree of longitude shrinks with latitude. At 60° the cosine is 0.5, so a degree east
        // counts half the metres of a degree north.
        double east = (lng2 - lng1) * cosReferenceLatitude * MPGeometry.METRES_PER_DEGREE;
        // There is no square root, so compare the result against squared distances, e.g. 100 for
        // 10 m.
        return north * north + east * east;
    }
}
