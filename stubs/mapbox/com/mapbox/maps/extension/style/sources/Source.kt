// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.sources.Source, Style.addSource, Style.getSource and
// Style.getSourceAs.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

abstract class Source(val sourceId: String)

/** As in the real style, a source id already in the style fails the add. */
fun Style.addSource(source: Source) {
    check(source.sourceId !in sources) { "Add source failed: Source ${source.sourceId} already exists" }
    sources[source.sourceId] = source
}

fun Style.getSource(sourceId: String): Source? = sources[sourceId]

inline fun <reified T : Source> Style.getSourceAs(sourceId: String): T? = sources[sourceId] as? T
