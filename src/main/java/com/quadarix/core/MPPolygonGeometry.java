package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.List;

/**
 * A polygon: its outer ring first, then any holes. Areas and distances are worked out on a plane
 * laid on the earth at the ring's first position (or the measured position), which is close for
 * the size of a building.
 */
public class MPPolygonGeometry extends MPGeometry {
    private final List<List<MPLatLng>> rings;

    MPPolygonGeometry(List<List<MPLatLng>> rings) {
        this.rings = rings;
    }

    /** The outer ring, then the holes. */
    public List<List<MPLatLng>> getRings() {
        return rings;
    }

    @Override
    public double getArea() {
        double area = 0;
        for (int i = 0; i < rings.size(); i++) {
            // Ring winding does not matter: the absolute area is taken, then holes are subtracted.
            // E.g. a 100 m² outer ring with a 20 m² hole gives 80 m².
            double ring = Math.abs(ringArea(rings.get(i)));
            area += i == 0 ? ring : -ring;
        }
        return area;
    }

    /** Inside the outer ring and in no hole. */
    @Override
    public boolean isInside(MPLatLng latLng) {
        // No rings, or outside the outer ring, means outside.
        if (rings.isEmpty() || !contains(rings.get(0), latLng)) return false;
        for (int i = 1; i < rings.size(); i++) {
            if (contains(rings.get(i), latLng)) return false;
        }
        return true;
    }

    /** Metres from the position to the nearest edge of any ring. */
    public float distanceTo(MPLatLng latLng) {
        double min = Double.MAX_VALUE;
        for (List<MPLatLng> ring : rings) {
            // Pairs each position with the next, so only a closed ring, whose last position equals
            // its first as GeoJSON requires, has its closing edge measured.
            for (int i = 0; i + 1 < ring.size(); i++) {
                min = Math.min(min, segmentDistance(ring.get(i), ring.get(i + 1), latLng));
            }
        }
        // With no edges the Double.MAX_VALUE narrows to Float.POSITIVE_INFINITY.
        return (float) min;
    }

    @Override
    MPLatLngBounds getBounds() {
        MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
        // Holes lie within the outer ring, so it alone sets the bounds. An empty rings list throws
        // here.
        for (MPLatLng position : rings.get(0)) builder.include(position);
        return builder.build();
    }

    private static double ringArea(List<MPLatLng> ring) {
        // Positions are taken relative to the first to keep the numbers small. The sum's sign
        // follows the winding.
        MPLatLng origin = ring.get(0);
        double twiceArea = 0;
        for (int i = 0; i + 1 < ring.size(); i++) {
            twiceArea += x(ring.get(i), origin) * y(ring.get(i + 1), origin) - x(ring.get(i + 1), origin) * y(ring.get(i), origin);
        }
        return twiceArea / 2;
    }

    /** Even-odd ray cast towards east. */
    private static boolean contains(List<MPLatLng> ring, MPLatLng p) {
        boolean inside = false;
        // j trails i, starting at the last position, so every edge, the closing one included, is
        // tested even on an open ring.
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            MPLatLng a = ring.get(i), b = ring.get(j);
            // An edge counts only when it straddles the position's latitude, which also keeps the
            // division below from being by zero.
            if ((a.getLat() > p.getLat()) != (b.getLat() > p.getLat())
                    && p.getLng() < (b.getLng() - a.getLng()) * (p.getLat() - a.getLat()) / (b.getLat() - a.getLat()) + a.getLng()) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double segmentDistance(MPLatLng a, MPLatLng b, MPLatLng p) {
        // Coordinates relative to p, which makes p the origin.
        double ax = x(a, p), ay = y(a, p);
        double dx = x(b, p) - ax, dy = y(b, p) - ay;
        double lengthSquared = dx * dx + dy * dy;
        // t places the nearest point along the segment, clamped to [0, 1] so it stays on the
        // segment. A zero-length segment uses its start.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    private static double x(MPLatLng p, MPLatLng origin) {
        // A degree of longitude shrinks by cos of the latitude, taken at the origin for the whole
        // shape.
        return (p.getLng() - origin.getLng()) * METRES_PER_DEGREE * Math.cos(Math.toRadians(origin.getLat()));
    }

    private static double y(MPLatLng p, MPLatLng origin) {
        return (p.getLat() - origin.getLat()) * METRES_PER_DEGREE;
    }
}
