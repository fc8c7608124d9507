/*
 * Defines the layer IDs as shared compile-time string constants inside an internal companion
 * object, so code in this module refers to each layer by one fixed spelling rather than by
 * repeated literals.
 */
package com.quadarix.mapbox

/**
 * Only the companion constants are used; the class itself holds no state or behaviour.
 */
internal class MPLayers {
    companion object {
        const val WALL: String = "wallLayer"
        const val AREA_FILL: String = "areaFillLayer"
        const val AREA_LINE: String = "areaLineLayer"
        const val FLOORPLAN_FILL: String = "floorplanFillLayer"
        const val FLOORPLAN_LINE: String = "floorplanLineLayer"
        const val POI: String = "poiLayer"
        const val POI_NO_COLLISION: String = "poiNoCollisionLayer"
        const val GRAPHIC_LABEL: String = "graphicLabelLayer"
        const val GRAPHIC_LABEL_NO_COLLISION: String = "graphicLabelNoCollisionLayer"
        const val FLAT_LABEL: String = "flatLabelLayer"
        const val MODEL_2D: String = "model2DLayer"
        const val MODEL_3D: String = "model3DLayer"
        const val EXTRUSION: String = "extrusionLayer"
        const val STATIC_ROUTE_LINE: String = "staticRouteLayer"
        const val ANIMATED_ROUTE_LINE: String = "animatedRouteLayer"
        const val ROUTEMARKER: String = "routeMarkerLayer"
        /**
         * The IDs are case-sensitive strings, and these two positioning IDs begin with a capital
         * letter while every other ID here begins in lower case.
         */
        const val POSITIONING_CIRCLE: String = "PositioningCircleLayer"
        const val POSITIONING_POI: String = "PositioningPoiLayer"
    }
}
