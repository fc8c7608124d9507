// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.sources.generated.GeoJsonSource and geoJsonSource(id).
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource(sourceId: String) : Source(sourceId) {
    /** The GeoJSON last given, as text (a geometry or feature collection is kept as its JSON). */
    var data: String? = null
        private set

    fun geometry(geometry: Geometry) {
        data = geometry.toJson()
    }

    fun featureCollection(featureCollection: FeatureCollection) {
        data = featureCollection.toJson()
    }

    fun data(data: String) {
        this.data = data
    }
}

fun geoJsonSource(id: String): GeoJsonSource = GeoJsonSource(id)
