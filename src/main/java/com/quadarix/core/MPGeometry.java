package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * A location's shape: an {@link MPPoint}, an {@link MPPolygonGeometry} or an
 * {@link MPMultiPolygonGeometry}.
 */
public abstract class MPGeometry {
    /** Metres per degree of latitude on the earth's mean sphere. */
    static final double METRES_PER_DEGREE = Math.toRadians(GeoMath.EARTH_MEAN_RADIUS_METERS);

    /** Square metres; 0 for a point. */
    public abstract double getArea();

    public abstract boolean isInside(MPLatLng latLng);

    /**
     * Package-private; MPFilter tests these bounds against its map extent.
     */
    abstract MPLatLngBounds getBounds();
}
