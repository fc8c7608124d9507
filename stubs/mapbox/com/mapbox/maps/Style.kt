// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.Style, which here only keeps sources, layers and images by id, and
// Style.OnStyleLoaded.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

class Style {
    @PublishedApi
    internal val sources = LinkedHashMap<String, Source>()
    internal val layers = LinkedHashMap<String, Layer>()
    internal val images = LinkedHashMap<String, Bitmap>()

    fun addLayer(layer: Layer) {
        layers[layer.layerId] = layer
    }

    fun addImage(imageId: String, image: Bitmap) {
        images[imageId] = image
    }

    fun removeStyleImage(imageId: String) {
        images.remove(imageId)
    }

    fun removeStyleSource(sourceId: String) {
        sources.remove(sourceId)
    }

    fun hasStyleImage(imageId: String): Boolean = imageId in images

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
