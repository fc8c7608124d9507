/*
 * A shape made of several polygons, which answers each geometry question by combining its parts.
 * Areas are summed, a position is inside if any part contains it, the distance is the smallest
 * over the parts, and the bounds span every part's bounds.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.List;

public class MPMultiPolygonGeometry extends MPGeometry {
    private final List<MPPolygonGeometry> polygons;

    MPMultiPolygonGeometry(List<MPPolygonGeometry> polygons) {
        this.polygons = polygons;
    }

    public List<MPPolygonGeometry> getPolygons() {
        return polygons;
    }

    @Override
    public double getArea() {
        double area = 0;
        // Each part's getArea already takes away that part's holes before the parts are added.
        for (MPPolygonGeometry polygon : polygons) area += polygon.getArea();
        return area;
    }

    @Override
    public boolean isInside(MPLatLng latLng) {
        for (MPPolygonGeometry polygon : polygons) {
            if (polygon.isInside(latLng)) return true;
        }
        return false;
    }

    /** Metres from the position to the nearest edge of any polygon. */
    public float distanceTo(MPLatLng latLng) {
        // With no polygons the result stays Float.MAX_VALUE, as no edge is found.
        float min = Float.MAX_VALUE;
        for (MPPolygonGeometry polygon : polygons) min = Math.min(min, polygon.distanceTo(latLng));
        return min;
    }

    @Override
    MPLatLngBounds getBounds() {
        MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
        for (MPPolygonGeometry polygon : polygons) {
            // Including each part's two corners is enough for the builder to span that part's
            // whole box.
            builder.include(polygon.getBounds().getSouthWest()).include(polygon.getBounds().getNorthEast());
        }
        return builder.build();
    }
}
