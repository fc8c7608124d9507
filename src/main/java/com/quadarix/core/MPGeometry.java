package com.quadarix.core;

/**
 * A location's shape: an {@link MPPoint}, an {@link MPPolygonGeometry} or an
 * {@link MPMultiPolygonGeometry}.
 */
public abstract class MPGeometry {
}
