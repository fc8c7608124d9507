// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.generated.SymbolLayer; it keeps the values set.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    var iconOpacity: Double? = null
        private set
    var iconRotate: Double? = null
        private set

    fun iconOpacity(iconOpacity: Double) {
        this.iconOpacity = iconOpacity
    }

    fun iconRotate(iconRotate: Double) {
        this.iconRotate = iconRotate
    }
}
