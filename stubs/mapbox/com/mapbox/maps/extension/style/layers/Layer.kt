// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.Layer and Style.getLayer. A layer keeps each
// property set on it, under its setter's name, as an expression (a plain value as a literal).
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression

abstract class Layer(val layerId: String, val sourceId: String) {
    private val properties = HashMap<String, Expression>()

    /** What was last set with the setter [name], e.g. "iconImage"; null when it was never set. */
    fun getProperty(name: String): Expression? = properties[name]

    fun filter(filter: Expression) = setProperty("filter", filter)

    protected fun setProperty(name: String, value: Any) {
        properties[name] = value as? Expression ?: Expression.literal(value)
    }
}

fun Style.getLayer(layerId: String): Layer? = layers[layerId]
