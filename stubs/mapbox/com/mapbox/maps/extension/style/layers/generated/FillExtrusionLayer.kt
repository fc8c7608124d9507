// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class FillExtrusionLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun fillExtrusionColor(fillExtrusionColor: Expression) = setProperty("fillExtrusionColor", fillExtrusionColor)
    fun fillExtrusionHeight(fillExtrusionHeight: Expression) = setProperty("fillExtrusionHeight", fillExtrusionHeight)
}
