// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.ModelLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class ModelLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun modelId(modelId: Expression) = setProperty("modelId", modelId)
    fun modelRotation(modelRotation: Expression) = setProperty("modelRotation", modelRotation)
    fun modelScale(modelScale: Expression) = setProperty("modelScale", modelScale)
}
