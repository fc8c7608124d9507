/*
 * Projects latitude and longitude onto a Web Mercator square of side scale, y growing southward;
 * at scale 256 the point (0, 0) maps to (128, 128).
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

class PixelProjection {
    final double scale;
    final double inverseScale;

    PixelProjection(double _scale) throws IllegalArgumentException {
        // A zero scale throws only in developer mode; otherwise inverseScale becomes infinity.
        if (_scale == 0.0) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new IllegalArgumentException("Error: parameter can't be zero");
            }
        }

        scale = _scale;
        inverseScale = 1.0 / _scale;
    }

    Point2D project(MPLatLng latLng) {
        double siny = Math.sin(Math.toRadians(latLng.getLat()));
        double logSiny = Math.log((1.0 + siny) / (1.0 - siny));
        double y = logSiny * 0.5 * -GeoMath.PI_2_INV + 0.5;

        return new Point2D((0.5 + (latLng.getLng() * GeoMath.DEGREE_360_INVERSE)) * scale,
                y * scale);
    }
}
