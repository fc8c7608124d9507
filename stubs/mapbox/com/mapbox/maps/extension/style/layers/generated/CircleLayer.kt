// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.CircleLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

class CircleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun circleColor(circleColor: String) = setProperty("circleColor", circleColor)
    fun circleOpacity(circleOpacity: Double) = setProperty("circleOpacity", circleOpacity)
    fun circleStrokeColor(circleStrokeColor: String) = setProperty("circleStrokeColor", circleStrokeColor)
    fun circleStrokeWidth(circleStrokeWidth: Double) = setProperty("circleStrokeWidth", circleStrokeWidth)
    fun circleStrokeOpacity(circleStrokeOpacity: Double) = setProperty("circleStrokeOpacity", circleStrokeOpacity)
    fun circleRadius(circleRadius: Expression) = setProperty("circleRadius", circleRadius)

    /** Kept as the style-spec value, "visible" or "none". */
    fun visibility(visibility: Visibility) = setProperty("visibility", visibility.name.lowercase())
}
