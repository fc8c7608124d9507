// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.MapboxMap: one loaded style, a camera (centre, zoom, bearing) that
// moves at once and tells its listeners, and the conversion between coordinates and the map
// view's pixels in Web Mercator (512-pixel tiles times the screen density), rotated by the bearing.
package com.mapbox.maps

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan

class MapboxMap internal constructor(private val mapView: MapView) {
    private val style = Style()
    private val cameraChangeListeners = mutableListOf<OnCameraChangeListener>()
    private val mapIdleListeners = mutableListOf<OnMapIdleListener>()
    internal val mapClickListeners = mutableListOf<OnMapClickListener>()

    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), 0.0, 0.0)
        private set

    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) = onStyleLoaded.onStyleLoaded(style)

    /** Moves the camera to what the options set; the camera listeners, then the idle listeners, hear of it. */
    fun setCamera(options: CameraOptions) {
        cameraState = CameraState(options.center ?: cameraState.center, options.zoom ?: cameraState.zoom,
            options.bearing ?: cameraState.bearing)
        cameraChangeListeners.toList().forEach { it.onCameraChanged() }
        mapIdleListeners.toList().forEach { it.onMapIdle() }
    }

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraChangeListeners += listener
    }

    fun addOnMapIdleListener(listener: OnMapIdleListener) {
        mapIdleListeners += listener
    }

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val (cx, cy) = world(cameraState.center)
        val (x, y) = world(coordinate)
        val b = cameraState.bearing * PI / 180
        val dx = x - cx
        val dy = y - cy
        return ScreenCoordinate(mapView.width / 2.0 + dx * cos(b) + dy * sin(b),
            mapView.height / 2.0 - dx * sin(b) + dy * cos(b))
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val (cx, cy) = world(cameraState.center)
        val b = cameraState.bearing * PI / 180
        val sx = pixel.x - mapView.width / 2.0
        val sy = pixel.y - mapView.height / 2.0
        val size = worldSize()
        val x = (cx + sx * cos(b) - sy * sin(b)) / size
        val y = (cy + sx * sin(b) + sy * cos(b)) / size
        return Point.fromLngLat(x * 360 - 180, atan(exp(PI * (1 - 2 * y))) * 360 / PI - 90)
    }

    /** A click at the pixel: the listeners hear of it, latest first, until one takes it. */
    internal fun click(pixel: ScreenCoordinate) {
        val point = coordinateForPixel(pixel)
        mapClickListeners.asReversed().firstOrNull { it.onMapClick(point) }
    }

    private fun worldSize() = 512.0 * mapView.resources.displayMetrics.density * 2.0.pow(cameraState.zoom)

    private fun world(point: Point): Pair<Double, Double> {
        val lat = point.latitude() * PI / 180
        return Pair((point.longitude() + 180) / 360 * worldSize(),
            (1 - ln(tan(PI / 4 + lat / 2)) / PI) / 2 * worldSize())
    }
}

fun interface OnCameraChangeListener {
    fun onCameraChanged()
}

fun interface OnMapIdleListener {
    fun onMapIdle()
}
