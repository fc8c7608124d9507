package com.quadarix.core;

/**
 * The kinds of feature the map draws for a location; the map hides the kinds it is given.
 */
public enum MPFeatureType {
    MARKER,
    POLYGON,
    MODEL_2D,
    MODEL_3D,
    WALLS_3D,
    EXTRUSION_3D
}
