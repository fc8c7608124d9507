package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.List;

/**
 * A polygon: its outer ring first, then any holes.
 */
public class MPPolygonGeometry extends MPGeometry {
    private final List<List<MPLatLng>> rings;

    MPPolygonGeometry(List<List<MPLatLng>> rings) {
        this.rings = rings;
    }
}
