// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.FillLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun fillColor(fillColor: Expression) = setProperty("fillColor", fillColor)
    fun fillOpacity(fillOpacity: Expression) = setProperty("fillOpacity", fillOpacity)
    fun fillSortKey(fillSortKey: Expression) = setProperty("fillSortKey", fillSortKey)
}
