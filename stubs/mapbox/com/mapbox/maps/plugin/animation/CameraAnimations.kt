// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces MapboxMap.easeTo of the camera animation plugin, MapAnimationOptions and
// mapAnimationOptions. The stand-in camera does not animate: easeTo moves it at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions private constructor(val duration: Long?) {
    class Builder {
        private var duration: Long? = null

        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = MapAnimationOptions(duration)
    }
}

fun mapAnimationOptions(block: MapAnimationOptions.Builder.() -> Unit): MapAnimationOptions =
    MapAnimationOptions.Builder().apply(block).build()

/**
 * animationOptions is ignored; the real easeTo animates over its duration.
 */
fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) = setCamera(cameraOptions)
