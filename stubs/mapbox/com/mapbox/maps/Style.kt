// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.Style, which here only keeps sources, layers, images, models (their
// URIs) and the configuration of imported styles by id, and Style.OnStyleLoaded.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

class Style {
    @PublishedApi
    internal val sources = LinkedHashMap<String, Source>()
    internal val layers = LinkedHashMap<String, Layer>()
    internal val images = LinkedHashMap<String, Bitmap>()
    private val models = LinkedHashMap<String, String>()
    private val importConfigs = HashMap<String, Value>()

    fun addLayer(layer: Layer) {
        // A layer id already in the style is replaced here; the real style fails the add.
        layers[layer.layerId] = layer
    }

    fun addImage(imageId: String, image: Bitmap) {
        images[imageId] = image
    }

    fun removeStyleImage(imageId: String) {
        images.remove(imageId)
    }

    fun removeStyleLayer(layerId: String) {
        layers.remove(layerId)
    }

    /** A source that a layer still draws is not removed. */
    fun removeStyleSource(sourceId: String) {
        if (layers.values.none { it.sourceId == sourceId }) sources.remove(sourceId)
    }

    /** Sets a configuration property of the imported style [importId], e.g. whether it shows road labels. */
    fun setStyleImportConfigProperty(importId: String, config: String, value: Value) {
        importConfigs["$importId/$config"] = value
    }

    fun hasStyleImage(imageId: String): Boolean = imageId in images

    fun addStyleModel(modelId: String, modelUri: String) {
        models[modelId] = modelUri
    }

    fun removeStyleModel(modelId: String) {
        models.remove(modelId)
    }

    fun hasStyleModel(modelId: String): Boolean = modelId in models

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
