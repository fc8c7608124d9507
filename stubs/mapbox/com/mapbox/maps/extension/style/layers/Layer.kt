// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.layers.Layer and Style.getLayer.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

abstract class Layer(val layerId: String, val sourceId: String)

fun Style.getLayer(layerId: String): Layer? = layers[layerId]
