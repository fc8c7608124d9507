package com.quadarix.mapbox.attributes

/**
 * Flags on every feature the SDK writes; the layer filters compare them with true.
 */
internal enum class GeneralAttributes(val attribute: String) {
    /**
     * The strings are the feature property names the layer filters read; renaming one breaks those
     * filters.
     */
    ISFEATURE("isFeature"),
    IS2DFEATURE("is2DFeature"),
    IS3DFEATURE("is3DFeature"),
    ISPOLYGON("isPolygon")
}
