// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.MapboxLifecycleObserver, the map view's lifecycle callbacks.
package com.mapbox.maps

interface MapboxLifecycleObserver {
    fun onStart()
    fun onStop()
    fun onLowMemory()
    fun onDestroy()
}
