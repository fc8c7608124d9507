// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.CameraState, CameraOptions (with its Builder), EdgeInsets and
// ScreenCoordinate, the camera and screen values of MapboxMap.
package com.mapbox.maps

import com.mapbox.geojson.Point

/** Where the camera looks; bearing in degrees clockwise from north, pitch (tilt) in degrees from straight down. */
class CameraState(val center: Point, val zoom: Double, val bearing: Double, val pitch: Double = 0.0)

/** What a camera change sets; null leaves it as it is. */
class CameraOptions private constructor(val center: Point?, val zoom: Double?, val bearing: Double?, val pitch: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        private var pitch: Double? = null

        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun build() = CameraOptions(center, zoom, bearing, pitch)
    }
}

/** Pixels kept free at the map view's sides. */
class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

/** A pixel of the map view, from its top-left corner. */
class ScreenCoordinate(val x: Double, val y: Double)
