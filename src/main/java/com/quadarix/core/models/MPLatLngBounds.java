/*
 * A latitude and longitude rectangle, made from two corners directly or by a Builder that widens
 * its edges over the included points.
 */
package com.quadarix.core.models;

/**
 * A rectangle given by its south-west and north-east corners.
 */
public class MPLatLngBounds {
    private final MPLatLng southWest;
    private final MPLatLng northEast;

    public MPLatLngBounds(MPLatLng southWest, MPLatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    public MPLatLng getSouthWest() {
        return southWest;
    }

    public MPLatLng getNorthEast() {
        return northEast;
    }

    public MPLatLng getCenter() {
        // The centre is the plain average of the corners. For a box that crosses the 180th
        // meridian, west 170 and east -170, this gives longitude 0.
        return new MPLatLng((southWest.getLat() + northEast.getLat()) / 2, (southWest.getLng() + northEast.getLng()) / 2);
    }

    /**
     * Grows a rectangle around every included position.
     */
    public static class Builder {
        /**
         * The edges start at opposite infinities so that the first include sets all four. Building
         * with nothing included gives a south-west corner of +∞ and a north-east corner of −∞.
         */
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(MPLatLng latLng) {
            south = Math.min(south, latLng.getLat());
            north = Math.max(north, latLng.getLat());
            west = Math.min(west, latLng.getLng());
            east = Math.max(east, latLng.getLng());
            return this;
        }

        public MPLatLngBounds build() {
            return new MPLatLngBounds(new MPLatLng(south, west), new MPLatLng(north, east));
        }
    }
}
