// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.MapView, a plain Android view that tells its lifecycle observers
// when its owner destroys it.
package com.mapbox.maps

import android.content.Context
import android.view.View

class MapView(context: Context) : View(context) {
    internal val lifecycleObservers = mutableListOf<MapboxLifecycleObserver>()

    /** Called by the view's owner when it is destroyed; each registered observer hears of it. */
    fun onDestroy() {
        lifecycleObservers.toList().forEach { it.onDestroy() }
    }
}
