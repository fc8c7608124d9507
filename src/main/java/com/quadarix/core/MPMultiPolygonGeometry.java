package com.quadarix.core;

import java.util.List;

public class MPMultiPolygonGeometry extends MPGeometry {
    private final List<MPPolygonGeometry> polygons;

    MPMultiPolygonGeometry(List<MPPolygonGeometry> polygons) {
        this.polygons = polygons;
    }
}
