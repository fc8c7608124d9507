// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.sources.generated.RasterSource and rasterSource(id).
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.maps.extension.style.sources.Source

class RasterSource(sourceId: String) : Source(sourceId)

fun rasterSource(id: String): RasterSource = RasterSource(id)
