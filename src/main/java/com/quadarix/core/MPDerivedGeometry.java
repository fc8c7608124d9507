package com.quadarix.core;

/**
 * A shape derived from a location for 3D: its "extrusion" or its "wall".
 */
final class MPDerivedGeometry {
    final String type;
    final MPGeometry geometry;

    /**
     * Type and geometry are stored as given, with no check.
     */
    MPDerivedGeometry(String type, MPGeometry geometry) {
        this.type = type;
        this.geometry = geometry;
    }
}
