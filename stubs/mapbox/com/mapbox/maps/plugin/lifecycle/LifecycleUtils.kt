// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.plugin.lifecycle.LifecycleUtils and the lifecycle it hands out.
package com.mapbox.maps.plugin.lifecycle

import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLifecycleObserver

object LifecycleUtils {
    @JvmStatic
    fun getLifecycle(mapView: MapView): MapViewLifecycle? = MapViewLifecycle
}

object MapViewLifecycle {
    /** The observer is told when [mapView] is destroyed ([MapView.onDestroy]). */
    fun registerLifecycleObserver(mapView: MapView, observer: MapboxLifecycleObserver) {
        mapView.lifecycleObservers += observer
    }
}
