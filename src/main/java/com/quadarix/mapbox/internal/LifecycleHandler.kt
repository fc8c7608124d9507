/*
 * Runs action when the map's lifecycle reports destroy, through a MapboxLifecycleObserver whose
 * other callbacks do nothing.
 */
package com.quadarix.mapbox.internal

import android.annotation.SuppressLint
import android.app.Activity
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLifecycleObserver
import com.mapbox.maps.plugin.lifecycle.LifecycleUtils

@SuppressLint("CheckResult")
internal fun handleOnDestroyed(map: MapView? = null, activity: Activity? = null, action: () -> Unit) {
    if (map != null) {
        // Without a map, or with no lifecycle found for it, nothing is registered and action never
        // runs.
        LifecycleUtils.getLifecycle(map)?.let {
            it.registerLifecycleObserver(map, object : MapboxLifecycleObserver {
                override fun onStart() {}
                override fun onStop() {}
                override fun onLowMemory() {}
                override fun onDestroy() {
                    action()
                }
            })
        }
    }
}
