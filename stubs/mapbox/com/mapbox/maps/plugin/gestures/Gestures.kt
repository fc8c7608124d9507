// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.plugin.gestures.OnMapClickListener and MapboxMap.addOnMapClickListener
// of the gestures plugin. The stand-in MapView turns taps into clicks.
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    /** @return true when the click is taken, so no listener added before hears of it */
    fun onMapClick(point: Point): Boolean
}

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) {
    mapClickListeners += listener
}
