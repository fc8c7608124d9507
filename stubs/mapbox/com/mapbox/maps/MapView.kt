// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.MapView, the Android view (a FrameLayout) that holds the map. It owns
// its MapboxMap, whose screen is the view's size; a tap on the view (down, then up) is a click on
// the map at that pixel. It tells its lifecycle observers when its owner destroys it.
package com.mapbox.maps

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

class MapView(context: Context) : FrameLayout(context) {
    internal val lifecycleObservers = mutableListOf<MapboxLifecycleObserver>()

    val mapboxMap: MapboxMap = MapboxMap(this)

    /** Called by the view's owner when it is destroyed; each registered observer hears of it. */
    fun onDestroy() {
        lifecycleObservers.toList().forEach { it.onDestroy() }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any lift, even one ending a drag, clicks; the real map pans instead.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            mapboxMap.click(ScreenCoordinate(event.x.toDouble(), event.y.toDouble()))
        }
        return true
    }
}
