package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import kotlin.math.MathKt;

class GeoMath {
    public final static double PI_2_INV = (1.0 / (2.0 * Math.PI));
    public final static double DEGREE_360_INVERSE = (1.0 / 360.0);
    final static double EARTH_MEAN_RADIUS_METERS = 6371009.0;

    /**
     * Calculate the destination latlng based on start latlng with distance (meters) and heading (degrees).
     *
     * @param latLng            The start position
     * @param distanceInMeters  distance (meters)
     * @param headingInDegrees heading (degrees)
     * @return The destination latlng
     */
    public static MPLatLng destinationPoint(final MPLatLng latLng, final double distanceInMeters, final double headingInDegrees) {
        final double radius = EARTH_MEAN_RADIUS_METERS;
        // Angular distance; for example 6371009 m gives 1 radian.
        final double distRadians = distanceInMeters / radius; // angular distance in radians
        final double headingRadians = Math.toRadians(headingInDegrees);

        final double latRadians = Math.toRadians(latLng.getLat());
        final double lngRadians = Math.toRadians(latLng.getLng());

        final double cosDistRadians = Math.cos(distRadians);
        final double sinDistRadians = Math.sin(distRadians);

        final double sinLatRadians = Math.sin(latRadians);

        final double destLat = cosDistRadians * sinLatRadians + sinDistRadians * Math.cos(latRadians) * Math.cos(headingRadians);
        final double destLon = lngRadians + Math.atan2(sinDistRadians * Math.cos(latRadians) * Math.sin(headingRadians), cosDistRadians - sinLatRadians * destLat);

        // Results are wrapped into [-90,90) and [-180,180); wrapInRange keeps an exact 180 out of
        // range by turning it into -180.
        final double destinationLat = wrapInRange(Math.toDegrees(Math.asin(destLat)), -90, 90);
        final double destinationLng = wrapInRange(Math.toDegrees(destLon), -180, 180);

        return new MPLatLng(destinationLat, destinationLng);
    }

    /**
     * The Haversine distance calculation between two lat,lng points.
     *
     * @param src  The start point
     * @param dest The destination point
     * @return distance (meters)
     */
    public static double haversineDistance(final MPLatLng src, final MPLatLng dest) {
        final double radius = EARTH_MEAN_RADIUS_METERS; // earth mean radius
        final double srcLat = src.getLat();
        final double srcLng = src.getLng();
        final double destLat = dest.getLat();
        final double destLng = dest.getLng();

        final double lat = Math.toRadians(destLat - srcLat);
        final double lng = Math.toRadians(destLng - srcLng);

        final double sinLat = Math.sin(lat * 0.5);
        final double sinLng = Math.sin(lng * 0.5);

        final double a = sinLat * sinLat + Math.cos(Math.toRadians(srcLat)) * Math.cos(Math.toRadians(destLat)) * sinLng * sinLng;
        // The atan2 form stays stable when a is near 0 or 1.
        final double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));

        return radius * c;
    }

    /**
     * Adapted from the great circle formula to avoid numerical error at small distances
     *
     * @param src  The start point
     * @param dest The destination point
     * @return distance (meters)
     */
    public static double greatCircleDistance(MPLatLng src, MPLatLng dest) {
        double radius = EARTH_MEAN_RADIUS_METERS;
        double lat1 = Math.toRadians(src.getLat());
        double long1 = Math.toRadians(src.getLng());
        double lat2 = Math.toRadians(dest.getLat());
        double long2 = Math.toRadians(dest.getLng());
        double deltaLat = lat1 - lat2;
        double deltaLong = long1 - long2;
        double deltaLatSin = Math.sin(deltaLat / 2);
        double deltaLongSin = Math.sin(deltaLong / 2);
        double a = deltaLatSin * deltaLatSin + Math.cos(lat1) * Math.cos(lat2) * deltaLongSin * deltaLongSin;
        // The asin form is accurate for short distances, but a tiny rounding above 1 in a would
        // make it NaN.
        double c = 2 * Math.asin(Math.sqrt(a));
        return radius * c;
    }

    /**
     * Calculate the LatLngBounds that is attainable by using the width, height, and zoom.
     *
     * @param bounds The wanted LatLngBounds area
     * @param zoom   The current zoom level
     * @param height The height of the container
     * @param width  The width of the container
     * @return The constrained LatLngBounds
     */
    static MPLatLngBounds boundsAtZoom(MPLatLngBounds bounds, Double zoom, Integer height, Integer width) {
        // At zoom 1 or below, or when no zoom is given, the requested bounds are returned as they
        // are.
        if (zoom == null || zoom <= 1) {
            return bounds;
        }

        zoom -= 1;
        double latDelta = bounds.getNorthEast().getLat() - bounds.getSouthWest().getLat();
        double lngDelta = bounds.getNorthEast().getLng() - bounds.getSouthWest().getLng();
        double latitude = bounds.getCenter().getLat();
        // The world is 512 px wide at zoom 0.
        double worldDim = 512;

        double latZoom = MathKt.log2((height * 360 / latDelta) / worldDim * Math.cos(Math.toRadians(latitude)));
        double lngZoom = MathKt.log2((width * 360 / lngDelta) / worldDim);
        // When the container can't show the bounds at this zoom, the bounds are returned
        // unchanged.
        if (Math.min(latZoom, lngZoom) < zoom) {
            return bounds;
        }

        MPLatLng point = bounds.getCenter();
        double scale = Math.pow(2.0, zoom);

        double southLatitude = point.getLat() - (Math.cos(Math.toRadians(point.getLat())) * 40075016.68557849 / (worldDim * scale)) * height / 40075016.68557849 * 360 / 2;
        double northLatitude = point.getLat() + (Math.cos(Math.toRadians(point.getLat())) * 40075016.68557849 / (worldDim * scale)) * height / 40075016.68557849 * 360 / 2;
        // In Web Mercator the longitude span does not depend on the latitude, as in the lngZoom
        // calculation above.
        double westLongitude = point.getLng() - 40075016.68557849 / (worldDim * scale) * width / 40075016.68557849 * 360 / 2;
        double eastLongitude = point.getLng() + 40075016.68557849 / (worldDim * scale) * width / 40075016.68557849 * 360 / 2;

        return new MPLatLngBounds(new MPLatLng(southLatitude, westLongitude), new MPLatLng(northLatitude, eastLongitude));
    }

    /**
     * Wrap a value in the range [min, max).
     *
     * @param value The value
     * @param min   The min value
     * @param max   The max value
     * @return The wrapped value in range [min, max).
     */
    static double wrapInRange(double value, double min, double max) {
        if (value >= min && value < max)
            return value;

        double diff = max - min;
        // Java's % keeps the sign of the dividend, so diff is added before the second %; for
        // example 190 in [-180,180) gives -170.
        double r = (value - min) % (diff);
        return min + (r + diff) % diff;
    }

}
