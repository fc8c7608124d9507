// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.SymbolLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

/**
 * Setters here return nothing, unlike those of the Mapbox SDK's SymbolLayer, which return the
 * layer itself so that calls can be chained one after another.
 */
class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun iconImage(iconImage: String) = setProperty("iconImage", iconImage)
    fun iconImage(iconImage: Expression) = setProperty("iconImage", iconImage)
    fun iconOpacity(iconOpacity: Double) = setProperty("iconOpacity", iconOpacity)
    fun iconOpacity(iconOpacity: Expression) = setProperty("iconOpacity", iconOpacity)
    fun iconRotate(iconRotate: Double) = setProperty("iconRotate", iconRotate)
    fun iconRotate(iconRotate: Expression) = setProperty("iconRotate", iconRotate)
    fun iconAnchor(iconAnchor: Expression) = setProperty("iconAnchor", iconAnchor)
    fun iconSize(iconSize: Expression) = setProperty("iconSize", iconSize)
    fun iconAllowOverlap(iconAllowOverlap: Boolean) = setProperty("iconAllowOverlap", iconAllowOverlap)
    fun textField(textField: Expression) = setProperty("textField", textField)
    fun textSize(textSize: Expression) = setProperty("textSize", textSize)
    fun textColor(textColor: Expression) = setProperty("textColor", textColor)
    fun textOpacity(textOpacity: Expression) = setProperty("textOpacity", textOpacity)
    fun textHaloColor(textHaloColor: Expression) = setProperty("textHaloColor", textHaloColor)
    fun textHaloWidth(textHaloWidth: Expression) = setProperty("textHaloWidth", textHaloWidth)
    fun textHaloBlur(textHaloBlur: Expression) = setProperty("textHaloBlur", textHaloBlur)
    fun textMaxWidth(textMaxWidth: Expression) = setProperty("textMaxWidth", textMaxWidth)
    fun textRotate(textRotate: Expression) = setProperty("textRotate", textRotate)
    fun textOffset(textOffset: Expression) = setProperty("textOffset", textOffset)
    fun textAllowOverlap(textAllowOverlap: Boolean) = setProperty("textAllowOverlap", textAllowOverlap)
    fun symbolSortKey(symbolSortKey: Expression) = setProperty("symbolSortKey", symbolSortKey)
}
