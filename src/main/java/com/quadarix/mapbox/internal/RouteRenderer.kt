/*
 * Renders one route leg and its markers on a Mapbox map, and fits the camera to a list of points.
 * apply maps the points to Mapbox points and resets both line sources through showLine. It then
 * restyles the two line layers, may start a ValueAnimator that rewrites the animated source each
 * frame with head, and replaces the markers through showMarkers; clear and setRouteStops reuse
 * showLine and showMarkers. The fields markers, stops and animator carry state between these calls
 * and the click callback registered at construction, which hit-tests markers in screen pixels.
 * Style changes go through provider.getStyle.
 */
package com.quadarix.mapbox.internal

import android.animation.ValueAnimator
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.mapAnimationOptions
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.quadarix.core.MPCameraViewFitMode
import com.quadarix.core.MPIRouteRenderer
import com.quadarix.core.MPPoint
import com.quadarix.core.MPViewModel
import com.quadarix.core.models.MPLatLng
import com.quadarix.mapbox.MPLayers
import com.quadarix.mapbox.attributes.MarkerAttributes
import com.quadarix.mapbox.converters.toPoint
import kotlin.math.atan2
import kotlin.math.cos

/**
 * Draws a route leg on a Mapbox map: its line in [Sources.STATIC_ROUTE], drawn by
 * [MPLayers.STATIC_ROUTE_LINE] in the background colour and width, and in
 * [Sources.ANIMATED_ROUTE], drawn over it by [MPLayers.ANIMATED_ROUTE_LINE] in the foreground
 * colour and width (growing from the start when animated); its start, end and stop markers in
 * [Sources.ROUTEMARKER] with their images as style images. A click on a marker goes to the
 * listener. Style work goes through the provider, in order with the rest.
 */
internal class RouteRenderer(private val provider: MapProvider, private val mapboxMap: MapboxMap) : MPIRouteRenderer {
    private var listener: MPIRouteRenderer.MPOnRouteMarkerClickedListener? = null
    private var markers: List<MPViewModel> = emptyList()
    private var stops: List<MPViewModel> = emptyList()
    private var animator: ValueAnimator? = null

    init {
        // Registered once at construction; onClick returns false when no marker is hit, so the
        // click is left unhandled for the map's other click listeners.
        mapboxMap.addOnMapClickListener { point -> onClick(point) }
    }

    override fun setOnRouteMarkerClickedListener(listener: MPIRouteRenderer.MPOnRouteMarkerClickedListener?) {
        this.listener = listener
    }

    override fun clear() {
        // Cancels any running animation and empties both line sources, then removes every marker
        // along with the style images of the markers shown before.
        showLine(emptyList())
        showMarkers(emptyList(), emptyList())
    }

    /**
     * Replaces the whole marker set with the stops alone, so start and end markers from apply
     * disappear, and every marker is reported as a stop when clicked.
     */
    override fun setRouteStops(stops: List<MPViewModel>) = showMarkers(stops, stops)

    override fun apply(
        points: List<MPPoint>, backgroundColor: Int, foregroundColor: Int, backgroundWidth: Int, foregroundWidth: Int,
        animated: Boolean, repeat: Boolean, animationDurationMs: Int,
        start: MPViewModel?, end: MPViewModel?, stops: List<MPViewModel>
    ) {
        val line = points.map { toPoint(it.latLng) }
        // Cancels any earlier animator, so the animated line shows the full leg until the first
        // update of a new animation truncates it.
        showLine(line)
        provider.getStyle { style ->
            (style.getLayer(MPLayers.STATIC_ROUTE_LINE) as? LineLayer)?.apply {
                lineColor(backgroundColor)
                lineWidth(backgroundWidth.toDouble())
            }
            (style.getLayer(MPLayers.ANIMATED_ROUTE_LINE) as? LineLayer)?.apply {
                lineColor(foregroundColor)
                lineWidth(foregroundWidth.toDouble())
            }
        }
        // With fewer than two points there is no line to grow, and a zero duration leaves nothing
        // to animate, so in those cases both lines stay at full length.
        if (animated && line.size > 1 && animationDurationMs > 0) {
            // Cumulative distance to each point, starting at 0 with one entry per point: distances
            // 10 and 30 for points A, B, C give [0, 10, 40].
            val lengths = points.zipWithNext { a, b -> a.distanceTo(b) }.runningFold(0.0) { sum, d -> sum + d }
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animationDurationMs.toLong()
                // With repeat the line grows from the start again after each pass; otherwise it
                // runs once and ends complete.
                repeatCount = if (repeat) ValueAnimator.INFINITE else 0
                // Each frame sets the animated source to the leading part of the leg: at fraction
                // 0.5 of a total of 40, that is the first 20 along it.
                addUpdateListener { setLine(Sources.ANIMATED_ROUTE, head(line, lengths, it.animatedFraction * lengths.last())) }
                start()
            }
        }
        // start and end are passed as markers but not as stops, so clicking them reports their
        // tag, while a stop reports its leg index.
        showMarkers(listOfNotNull(start, end) + stops, stops)
    }

    override fun moveCamera(
        points: List<MPPoint>, animated: Boolean, durationMs: Int, tilt: Float, fitMode: MPCameraViewFitMode,
        paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int
    ) {
        // With no points there is nothing to fit, so the camera stays where it is.
        if (points.isEmpty()) return
        val bearing = when (fitMode) {
            MPCameraViewFitMode.FIRST_STEP_ALIGNED -> firstStepBearing(points.map { it.latLng })
        }
        // EdgeInsets takes top, left, bottom, right, hence the reordered padding; tilt is passed
        // as the pitch.
        val camera = mapboxMap.cameraForCoordinates(
            points.map { toPoint(it.latLng) },
            EdgeInsets(paddingTop.toDouble(), paddingLeft.toDouble(), paddingBottom.toDouble(), paddingRight.toDouble()),
            bearing, tilt.toDouble()
        )
        if (animated) {
            mapboxMap.easeTo(camera, mapAnimationOptions { duration(durationMs.toLong()) })
        } else {
            // Without animation the camera jumps straight to the fitted position and durationMs is
            // not used.
            mapboxMap.setCamera(camera)
        }
    }

    /** Both lines show the whole leg at once (none for no points); a running animation stops. */
    private fun showLine(line: List<Point>) {
        // Cancelling stops further update callbacks, so an earlier animation cannot overwrite the
        // lines set next.
        animator?.cancel()
        animator = null
        setLine(Sources.STATIC_ROUTE, line)
        setLine(Sources.ANIMATED_ROUTE, line)
    }

    private fun setLine(sourceId: String, line: List<Point>) = provider.getStyle { style ->
        val features = if (line.size > 1) listOf(Feature.fromGeometry(LineString.fromLngLats(line))) else emptyList()
        // A source that is not in the style is skipped by the safe call.
        style.getSourceAs<GeoJsonSource>(sourceId)?.featureCollection(FeatureCollection.fromFeatures(features))
    }

    /** The markers in place of those shown before, with their images; those in stops are stops. */
    private fun showMarkers(markers: List<MPViewModel>, stops: List<MPViewModel>) = provider.getStyle { style ->
        this.markers.forEach { style.removeStyleImage(it.propertyData.iconId) }
        // Images of the previous markers are removed first. Each new marker's image, if it has
        // one, is then added under its icon id, which the feature's ICON_ID property names; a
        // marker with no image still gets a feature.
        val features = markers.map { marker ->
            marker.image?.let { style.addImage(marker.propertyData.iconId, it) }
            Feature.fromGeometry(toPoint(marker.anchor.latLng), JsonObject(), marker.id).apply {
                addStringProperty(MarkerAttributes.ICON_ID, marker.propertyData.iconId)
            }
        }
        style.getSourceAs<GeoJsonSource>(Sources.ROUTEMARKER)?.featureCollection(FeatureCollection.fromFeatures(features))
        // The fields change only when the style callback runs, so until then clicks are tested
        // against the previous markers.
        this.markers = markers
        this.stops = stops
    }

    /** A click inside a marker's image, topmost first, is taken: a stop reports its leg, another its tag. */
    private fun onClick(point: Point): Boolean {
        val pixel = mapboxMap.pixelForCoordinate(point)
        // When images overlap, the last matching marker in the list wins; markers without an image
        // are never hit.
        val marker = markers.lastOrNull { marker ->
            val image = marker.image ?: return@lastOrNull false
            val at = mapboxMap.pixelForCoordinate(toPoint(marker.anchor.latLng))
            // The anchor names the image point placed at the marker's pixel: a 40 by 20 image
            // anchored "bottom" at (100, 200) spans x 80 to 120 and y 180 to 200. Unknown anchors
            // are centred.
            val (left, top) = when (anchor(marker)) {
                "left" -> Pair(at.x, at.y - image.height / 2.0)
                "right" -> Pair(at.x - image.width, at.y - image.height / 2.0)
                "top" -> Pair(at.x - image.width / 2.0, at.y)
                "bottom" -> Pair(at.x - image.width / 2.0, at.y - image.height)
                else -> Pair(at.x - image.width / 2.0, at.y - image.height / 2.0)
            }
            pixel.x in left..left + image.width && pixel.y in top..top + image.height
        } ?: return false
        // Membership uses equality with the stops list, so a marker passed both as start and as a
        // stop counts as a stop.
        if (marker in stops) listener?.onStopClicked(marker.propertyData.legIndex)
        else listener?.onRouteMarkerClicked(marker.propertyData.tag)
        // Returns true even when no listener is set, so the click still counts as handled.
        return true
    }

    /**
     * Falls back from the icon anchor to the label alignment, then to centred.
     */
    private fun anchor(marker: MPViewModel) = marker.propertyData.iconAnchor ?: marker.propertyData.labelAlignment ?: "center"

    /** The line's first part, as long as the length (metres along it). */
    private fun head(line: List<Point>, lengths: List<Double>, length: Double): List<Point> {
        // Index of the first cumulative distance that reaches the length, at least 1 so that a
        // previous point exists: for length 20 in [0, 10, 40] this is 2.
        val i = lengths.indexOfFirst { it >= length }.coerceAtLeast(1)
        // Share of the segment from point i-1 to i that is covered: (20 - 10) / (40 - 10) = 1/3. A
        // zero-length segment takes its end point.
        val t = if (lengths[i] > lengths[i - 1]) (length - lengths[i - 1]) / (lengths[i] - lengths[i - 1]) else 1.0
        val a = line[i - 1]
        val b = line[i]
        // Points before i plus one point interpolated linearly in longitude and latitude, so
        // length 0 gives the first point twice and the full length gives the whole line.
        return line.subList(0, i) + Point.fromLngLat(a.longitude() + (b.longitude() - a.longitude()) * t, a.latitude() + (b.latitude() - a.latitude()) * t)
    }

    /** Degrees clockwise from north along the first step that goes somewhere; north for none. */
    private fun firstStepBearing(points: List<MPLatLng>): Double {
        val from = points.first()
        // Leading copies of the first point are skipped; if every point equals the first there is
        // no direction and 0 is returned.
        val to = points.firstOrNull { it != from } ?: return 0.0
        // A degree of longitude shrinks with the cosine of the latitude, so the east offset is
        // scaled to match the north offset before taking the angle.
        val dx = (to.lng - from.lng) * cos(Math.toRadians(from.lat))
        // atan2 of east over north gives degrees clockwise from north, from -180 to 180, and
        // adding 360 modulo 360 maps that into 0 up to 360: due east gives 90, due south 180 and
        // due west 270.
        return (Math.toDegrees(atan2(dx, to.lat - from.lat)) + 360) % 360
    }
}
