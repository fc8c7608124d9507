// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.LineLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import androidx.annotation.ColorInt
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun lineColor(lineColor: Expression) = setProperty("lineColor", lineColor)
    /**
     * Kept as the raw int; the real layer stores an rgba colour.
     */
    fun lineColor(@ColorInt lineColor: Int) = setProperty("lineColor", lineColor)
    fun lineOpacity(lineOpacity: Expression) = setProperty("lineOpacity", lineOpacity)
    fun lineWidth(lineWidth: Expression) = setProperty("lineWidth", lineWidth)
    fun lineWidth(lineWidth: Double) = setProperty("lineWidth", lineWidth)
    fun lineSortKey(lineSortKey: Expression) = setProperty("lineSortKey", lineSortKey)
}
