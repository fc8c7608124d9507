/*
 * String ids for map sources shared across the package; the three positioning values equal the
 * private source and image ids that PositionPresenter uses.
 */
package com.quadarix.mapbox.internal

class Sources {
    companion object {
        const val FLOORPLAN = "floorplanSource"
        const val WALL = "wallSource"
        const val EXTRUSION = "extrusionSource"
        const val GEOJSON = "MIGeoJsonSource"
        const val ROUTEMARKER = "MIRouteMarkerSource"
        const val ANIMATED_ROUTE = "ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE"
        const val STATIC_ROUTE = "ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE"
        const val POSITIONING_CIRCLE_CENTER = "CIRCLE_CENTER_SOURCE_ID"
        const val POSITIONING_CIRCLE_FILL = "CIRCLE_FILL_SOURCE_ID"
        const val POSITIONING_ICON = "CIRCLE_CENTER_ICON_ID"
    }
}
