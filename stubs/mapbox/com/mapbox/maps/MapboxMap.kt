// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.MapboxMap: one loaded style, a camera (centre, zoom, bearing, pitch) that
// moves at once and tells its listeners, and the conversion between coordinates and the map
// view's pixels in Web Mercator (512-pixel tiles times the screen density), rotated by the bearing
// (the pitch is kept but does not change the conversion), and the camera that fits coordinates.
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

    /**
     * The style is handed over at once; the real map calls back only once its style has loaded.
     */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) = onStyleLoaded.onStyleLoaded(style)

    /** Moves the camera to what the options set; the camera listeners, then the idle listeners, hear of it. */
    fun setCamera(options: CameraOptions) {
        cameraState = CameraState(options.center ?: cameraState.center, options.zoom ?: cameraState.zoom,
            options.bearing ?: cameraState.bearing, options.pitch ?: cameraState.pitch)
        cameraChangeListeners.toList().forEach { it.onCameraChanged() }
        // Idle is heard at once, inside setCamera; the real map tells idle listeners only after
        // rendering settles.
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
        return fromUnit((cx + sx * cos(b) - sy * sin(b)) / size, (cy + sx * sin(b) + sy * cos(b)) / size)
    }

    /**
     * The camera, turned to the bearing (null: the current one), at which the coordinates fill
     * the map view less the padding as far as they fit, at most zoom 22, centred in what is left.
     */
    fun cameraForCoordinates(coordinates: List<Point>, padding: EdgeInsets, bearing: Double?, pitch: Double?): CameraOptions {
        val bearingDegrees = bearing ?: cameraState.bearing
        val b = bearingDegrees * PI / 180
        // Positions at zoom 0, turned into the screen's axes.
        val turned = coordinates.map { world(it, 0.0) }.map { (x, y) -> Pair(x * cos(b) + y * sin(b), -x * sin(b) + y * cos(b)) }
        val xs = turned.map { it.first }
        val ys = turned.map { it.second }
        val scale = minOf((mapView.width - padding.left - padding.right) / (xs.max() - xs.min()),
            (mapView.height - padding.top - padding.bottom) / (ys.max() - ys.min()))
        val zoom = minOf(ln(scale) / ln(2.0), 22.0)
        val size = worldSize(zoom) / worldSize(0.0)
        // The centre of the view lies half the padding's difference away from the free area's centre.
        val sx = (xs.max() + xs.min()) / 2 * size - (padding.left - padding.right) / 2
        val sy = (ys.max() + ys.min()) / 2 * size - (padding.top - padding.bottom) / 2
        val center = fromUnit((sx * cos(b) - sy * sin(b)) / worldSize(zoom), (sx * sin(b) + sy * cos(b)) / worldSize(zoom))
        return CameraOptions.Builder().center(center).zoom(zoom).bearing(bearingDegrees).pitch(pitch).build()
    }

    /** A click at the pixel: the listeners hear of it, latest first, until one takes it. */
    internal fun click(pixel: ScreenCoordinate) {
        val point = coordinateForPixel(pixel)
        mapClickListeners.asReversed().firstOrNull { it.onMapClick(point) }
    }

    private fun worldSize(zoom: Double = cameraState.zoom) = 512.0 * mapView.resources.displayMetrics.density * 2.0.pow(zoom)

    private fun world(point: Point, zoom: Double = cameraState.zoom): Pair<Double, Double> {
        val lat = point.latitude() * PI / 180
        return Pair((point.longitude() + 180) / 360 * worldSize(zoom),
            (1 - ln(tan(PI / 4 + lat / 2)) / PI) / 2 * worldSize(zoom))
    }

    /** The coordinate at a position of the world as a unit square. */
    private fun fromUnit(x: Double, y: Double) = Point.fromLngLat(x * 360 - 180, atan(exp(PI * (1 - 2 * y))) * 360 / PI - 90)
}

fun interface OnCameraChangeListener {
    fun onCameraChanged()
}

fun interface OnMapIdleListener {
    fun onMapIdle()
}
