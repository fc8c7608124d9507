// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.CircleLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

class CircleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    var circleColor: String? = null
        private set
    var circleOpacity: Double? = null
        private set
    var circleStrokeColor: String? = null
        private set
    var circleStrokeWidth: Double? = null
        private set
    var circleStrokeOpacity: Double? = null
        private set
    var visibility: Visibility? = null
        private set

    fun circleColor(circleColor: String) {
        this.circleColor = circleColor
    }

    fun circleOpacity(circleOpacity: Double) {
        this.circleOpacity = circleOpacity
    }

    fun circleStrokeColor(circleStrokeColor: String) {
        this.circleStrokeColor = circleStrokeColor
    }

    fun circleStrokeWidth(circleStrokeWidth: Double) {
        this.circleStrokeWidth = circleStrokeWidth
    }

    fun circleStrokeOpacity(circleStrokeOpacity: Double) {
        this.circleStrokeOpacity = circleStrokeOpacity
    }

    fun visibility(visibility: Visibility) {
        this.visibility = visibility
    }
}
