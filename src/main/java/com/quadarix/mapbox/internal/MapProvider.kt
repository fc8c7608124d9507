/*
 * Connects a MapboxMap to the SDK's map interface. Camera reads, moves and pixel projections go
 * straight to the MapboxMap on the caller's thread, while every style change goes through getStyle
 * and waits in one queue for the loaded style. Each setViewModels or setFloorplans call turns its
 * whole input into fresh GeoJSON features and replaces the contents of the sources that setup
 * created, so the map shows the last list it was given. Taps and camera changes go to whichever
 * listener is set when they happen.
 */
package com.quadarix.mapbox.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Polygon
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.quadarix.core.MPFeatureType
import com.quadarix.core.MPGeometry
import com.quadarix.core.MPIPositionPresenter
import com.quadarix.core.MPIProjection
import com.quadarix.core.MPIRouteRenderer
import com.quadarix.core.MPLocation
import com.quadarix.core.MPMultiPolygonGeometry
import com.quadarix.core.MPPolygonGeometry
import com.quadarix.core.MPViewModel
import com.quadarix.core.models.MPCameraEvent
import com.quadarix.core.models.MPCameraPosition
import com.quadarix.core.models.MPICameraOperator
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPLatLngBounds
import com.quadarix.mapbox.attributes.GeneralAttributes
import com.quadarix.mapbox.attributes.MarkerAttributes
import com.quadarix.mapbox.attributes.Model2DAttributes
import com.quadarix.mapbox.converters.toLatLng
import com.quadarix.mapbox.converters.toPoint
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The map provider for a Mapbox map: the camera and projection over the MapboxMap, the map's taps
 * and camera events, and the view models drawn as GeoJSON features in the source
 * [Sources.GEOJSON] (with their icons as style images and their 3D models as style models), their
 * walls and extrusions in [Sources.WALL] and [Sources.EXTRUSION], and the floorplans of the floor
 * in view in [Sources.FLOORPLAN], which the layers read. Once the style is loaded it gets the
 * sources, the QuadaRix layers and the tile overlay; the user's position is drawn by a
 * [PositionPresenter]. All style work runs in order on the main thread; when the map view is
 * destroyed it removes the layers and models, then their sources, and ends.
 */
class MapProvider(
    private val mapboxMap: MapboxMap,
    private val mapView: MapView,
    context: Context,
    apiKey: String,
    useQuadaRixStyle: Boolean,
    transitionZoom: Double,
    tileFadeInEnabled: Boolean,
    mapMarkersVisible: Boolean?,
    roadLabelsVisible: Boolean?
) : MPIMapProvider {
    private val cameraOperator = CameraOperator()
    private var hiddenFeatures: List<MPFeatureType> = emptyList()
    private var mapClickListener: Consumer<MPLatLng>? = null
    private var cameraEventListener: Consumer<MPCameraEvent>? = null
    /**
     * The queue's coroutine dispatcher posts each step to a Handler on the main looper. This is
     * how style blocks reach the main thread whatever thread calls getStyle.
     */
    private val styleQueue = DispatchQueue(Executor { Handler(Looper.getMainLooper()).post(it) }.asCoroutineDispatcher())
    private val positionPresenter = PositionPresenter(this)
    private val tileOverlay = TileOverlay(TileOverlay.Config(transitionZoom, tileFadeInEnabled))
    /**
     * This stays empty until the setup block has run. The teardown blocks read it from inside
     * later queued style blocks, after the setup block queued in init.
     */
    private var layers: List<Layer> = emptyList()
    /**
     * Holds the ids of the style models that features() added, so teardown can remove each one.
     * Because it is a set, a model path shared by several view models is removed once.
     */
    private val models = HashSet<String>()
    private val routeRenderer by lazy { RouteRenderer(this, mapboxMap) }

    init {
        mapboxMap.addOnMapClickListener { point ->
            mapClickListener?.accept(toLatLng(point))
            // Returning true marks the tap as handled, so Mapbox consumes taps only while a
            // listener is set.
            mapClickListener != null
        }
        // Every camera change is reported as ON_MOVE. This provider sends none of the MOVE_STARTED
        // events.
        mapboxMap.addOnCameraChangeListener { cameraEventListener?.accept(MPCameraEvent.ON_MOVE) }
        mapboxMap.addOnMapIdleListener { cameraEventListener?.accept(MPCameraEvent.ON_IDLE) }
        getStyle { style ->
            tileOverlay.addTo(style)
            // The overlay layer was already added by addTo, so the loop skips it with drop(1). It
            // stays in the list so that teardown removes it and its source too.
            layers = listOf(tileOverlay.layer) + quadaRixLayers()
            for (layer in layers.drop(1)) {
                // A layer's source is created empty only when it is missing, so layers that share
                // a source get one between them. The features reach the sources later through
                // setViewModels and setFloorplans.
                if (style.getSource(layer.sourceId) == null) style.addSource(geoJsonSource(layer.sourceId))
                style.addLayer(layer)
            }
            // A null flag leaves the basemap import's own setting unchanged.
            mapMarkersVisible?.let { style.setStyleImportConfigProperty("basemap", "showPointOfInterestLabels", Value.valueOf(it)) }
            roadLabelsVisible?.let { style.setStyleImportConfigProperty("basemap", "showRoadLabels", Value.valueOf(it)) }
        }
        // Layers and models are removed in an earlier queued block than the sources they read.
        // positionPresenter.destroy runs directly and is not queued.
        handleOnDestroyed(mapView) {
            getStyle { style ->
                layers.forEach { style.removeStyleLayer(it.layerId) }
                models.forEach { style.removeStyleModel(it) }
            }
            positionPresenter.destroy()
            getStyle { style ->
                layers.map { it.sourceId }.distinct().forEach { style.removeStyleSource(it) }
                styleQueue.stop()
            }
        }
    }

    /** Runs the block with the map's style once it is loaded, after the style work asked for before. */
    fun getStyle(block: (Style) -> Unit) {
        // suspendCoroutine suspends the queued task until Mapbox hands back the loaded style. A
        // block asked for before loading therefore runs late rather than without a style.
        styleQueue.add { block(suspendCoroutine { done -> mapboxMap.getStyle { done.resume(it) } }) }
    }

    override fun getPositionPresenter(): MPIPositionPresenter = positionPresenter

    override fun getCameraOperator(): MPICameraOperator = cameraOperator

    override fun getRouteRenderer(): MPIRouteRenderer = routeRenderer

    override fun getHiddenFeatures(): List<MPFeatureType> = hiddenFeatures

    override fun setHiddenFeatures(features: List<MPFeatureType>) {
        // The list is copied, so later changes to the caller's list do not reach this provider.
        // Queued setViewModels blocks read this field when they run, not when they were queued,
        // and nothing redraws by itself after a change.
        hiddenFeatures = features.toList()
    }

    override fun setOnMapClickListener(listener: Consumer<MPLatLng>?) {
        mapClickListener = listener
    }

    override fun setOnCameraEventListener(listener: Consumer<MPCameraEvent>?) {
        cameraEventListener = listener
    }

    /**
     * Each call rebuilds all three sources from scratch, so a view model left out of this list
     * disappears from the map.
     */
    override fun setViewModels(viewModels: List<MPViewModel>) = getStyle { style ->
        val features = ArrayList<Feature>()
        val walls = ArrayList<Feature>()
        val extrusions = ArrayList<Feature>()
        for (viewModel in viewModels) {
            val data = viewModel.propertyData
            // An invisible view model adds nothing, not even its wall or extrusion.
            if (!data.visible) continue
            features += features(viewModel, style)
            if (MPFeatureType.WALLS_3D !in hiddenFeatures) {
                // Wall and extrusion ids are the view model id plus a suffix; for example, id a1
                // gives a1_wall and a1_extrusion. No feature is made when the rule's geometry is
                // not a polygon or multipolygon.
                derivedFeature(viewModel.id + "_wall", data.wallGeometry, data.wallColor, data.wallHeight)?.let { walls += it }
            }
            if (MPFeatureType.EXTRUSION_3D !in hiddenFeatures) {
                derivedFeature(viewModel.id + "_extrusion", data.extrusionGeometry, data.extrusionColor, data.extrusionHeight)?.let { extrusions += it }
            }
        }
        for ((id, collection) in listOf(Sources.GEOJSON to features, Sources.WALL to walls, Sources.EXTRUSION to extrusions)) {
            // A source that is not in the style is skipped without error.
            style.getSourceAs<GeoJsonSource>(id)?.featureCollection(FeatureCollection.fromFeatures(collection))
        }
    }

    /**
     * Floorplans without a polygon geometry are dropped. The fill and stroke properties are set
     * only when the location has a display rule, so the others carry only their id.
     */
    override fun setFloorplans(floorplans: List<MPLocation>) = getStyle { style ->
        style.getSourceAs<GeoJsonSource>(Sources.FLOORPLAN)?.featureCollection(FeatureCollection.fromFeatures(floorplans.mapNotNull { location ->
            toGeometry(location.geometry)?.let { geometry ->
                Feature.fromGeometry(geometry, JsonObject(), location.locationId).also { feature ->
                    location.displayRule?.let { rule ->
                        feature.addStringProperty("fillColor", rule.polygonFillColor)
                        // The opacity and width values are passed on from the rule as they are.
                        feature.addNumberProperty("fillOpacity", rule.polygonFillOpacity)
                        feature.addStringProperty("strokeColor", rule.polygonStrokeColor)
                        feature.addNumberProperty("strokeOpacity", rule.polygonStrokeOpacity)
                        feature.addNumberProperty("strokeWidth", rule.polygonStrokeWidth)
                    }
                }
            }
        }))
    }

    /** The marker, polygon and 2D and 3D model features of a view model, less the hidden kinds. */
    private fun features(viewModel: MPViewModel, style: Style): List<Feature> {
        val data = viewModel.propertyData
        val anchor = toPoint(viewModel.anchor.latLng)
        val result = ArrayList<Feature>()
        if (data.markerVisible && data.zoomVisible && MPFeatureType.MARKER !in hiddenFeatures) {
            val image = viewModel.image
            // Each image is added under the id that the feature names, and only when both the
            // image and its id are present.
            if (image != null && data.iconId != null) style.addImage(data.iconId, image)
            val graphic = viewModel.graphicImage
            if (graphic != null && data.labelGraphicImage != null) style.addImage(data.labelGraphicImage, graphic)
            result += Feature.fromGeometry(anchor, JsonObject(), viewModel.id).apply {
                addBooleanProperty(GeneralAttributes.ISFEATURE.attribute, true)
                // Absent values are replaced by an empty string or "center", so these properties
                // are present on every marker feature.
                addStringProperty(MarkerAttributes.ICON_ID, data.iconId ?: "")
                addStringProperty(MarkerAttributes.ICON_PLACEMENT, data.iconAnchor ?: "center")
                addBooleanProperty(MarkerAttributes.SELECTED, data.selected)
                // The wrapped label is used before the plain label text, and an empty string when
                // both are null.
                addStringProperty(MarkerAttributes.LABEL, data.wrappedLabel ?: data.labelText ?: "")
                addStringProperty(MarkerAttributes.LABEL_ANCHOR, data.labelAnchor ?: "center")
                addStringProperty(MarkerAttributes.LABEL_COLOR, data.labelTextColor)
                addNumberProperty(MarkerAttributes.LABEL_HALO_BLUR, data.labelHaloBlur)
                addStringProperty(MarkerAttributes.LABEL_HALO_COLOR, data.labelHaloColor)
                addNumberProperty(MarkerAttributes.LABEL_HALO_WIDTH, data.labelHaloWidth)
                // JSON has no infinity: an offset that could not be measured is none.
                addProperty(MarkerAttributes.LABEL_OFFSET, JsonArray().apply {
                    (data.labelOffset ?: listOf(0.0, 0.0)).forEach { add(if (it.isFinite()) it else 0.0) }
                })
                addNumberProperty(MarkerAttributes.LABEL_BEARING, data.labelBearing)
                // A null maximum label width is written as 0.
                addNumberProperty(MarkerAttributes.LABEL_MAX_WIDTH, data.labelMaxWidth ?: 0)
                addNumberProperty(MarkerAttributes.LABEL_SIZE, data.labelTextSize)
                addStringProperty(MarkerAttributes.LABEL_TYPE, data.labelType?.typeValue)
                addNumberProperty(MarkerAttributes.LABEL_OPACITY, data.labelTextOpacity)
                // HAS_MARKER and OPACITY both depend on iconScale. A scale of exactly 0 keeps the
                // feature and its label properties but marks it without a marker and fully
                // transparent.
                addBooleanProperty(MarkerAttributes.HAS_MARKER, image != null && data.iconScale != 0f)
                addStringProperty(MarkerAttributes.LABEL_GRAPHIC_ID, data.labelGraphicImage)
                addBooleanProperty(MarkerAttributes.CLICKABLE, true)
                addBooleanProperty(MarkerAttributes.HAS_COLLISION, true)
                addNumberProperty(MarkerAttributes.OPACITY, if (data.iconScale != 0f) 1.0 else 0.0)
                addNumberProperty(MarkerAttributes.SORT_KEY, data.sortKey)
            }
        }
        // The suffixes keep one view model's feature ids distinct within the shared source; for
        // example, id a1 gives a1, a1_polygon, a1_model2D and a1_model3D.
        val polygon = toGeometry(viewModel.geometry)
        if (polygon != null && data.polygonVisible && data.polygonZoomVisible && MPFeatureType.POLYGON !in hiddenFeatures) {
            result += Feature.fromGeometry(polygon, JsonObject(), viewModel.id + "_polygon").apply {
                addBooleanProperty(GeneralAttributes.ISPOLYGON.attribute, true)
                addStringProperty("fillColor", data.polygonFillColor)
                addNumberProperty("fillOpacity", data.polygonFillOpacity)
                addStringProperty("strokeColor", data.polygonStrokeColor)
                addNumberProperty("strokeOpacity", data.polygonStrokeOpacity)
                addNumberProperty("strokeWidth", data.polygonStrokeWidth)
                addBooleanProperty(MarkerAttributes.SELECTED, data.selected)
                addNumberProperty(MarkerAttributes.SORT_KEY, data.sortKey)
            }
        }
        if (data.model2DEnabled && MPFeatureType.MODEL_2D !in hiddenFeatures) {
            // The 2D model image is added under model2DId only when it is present, but the feature
            // that names that id is added either way.
            viewModel.model2DImage?.let { style.addImage(data.model2DId, it) }
            result += Feature.fromGeometry(anchor, JsonObject(), viewModel.id + "_model2D").apply {
                addBooleanProperty(GeneralAttributes.IS2DFEATURE.attribute, true)
                addBooleanProperty(Model2DAttributes.IS2DMODEL, true)
                addStringProperty(Model2DAttributes.IMAGE_ID, data.model2DId)
                addBooleanProperty(Model2DAttributes.CLICKABLE, true)
                addNumberProperty(Model2DAttributes.SCALE, data.model2DScale)
                addNumberProperty(Model2DAttributes.BEARING, data.model2DBearing)
            }
        }
        if (data.model3DVisible && MPFeatureType.MODEL_3D !in hiddenFeatures) {
            data.model3DUrl?.let {
                // A model is added to the style only when it has a URL, and its path is recorded
                // for teardown. The feature refers to the path in either case.
                style.addStyleModel(data.model3DPath, it)
                models += data.model3DPath
            }
            result += Feature.fromGeometry(anchor, JsonObject(), viewModel.id + "_model3D").apply {
                addBooleanProperty(GeneralAttributes.IS3DFEATURE.attribute, true)
                addStringProperty("model3DId", data.model3DPath)
                // A null rotation gives an empty array.
                addProperty("model3DRotation", JsonArray().apply { data.model3DRotation?.forEach { add(it) } })
                addNumberProperty("model3DScale", data.model3DScale)
            }
        }
        return result
    }

    /**
     * Only polygon and multipolygon geometries convert. Null or any other geometry gives null,
     * which callers treat as no feature.
     */
    private fun toGeometry(geometry: MPGeometry?): Geometry? = when (geometry) {
        is MPPolygonGeometry -> toPolygon(geometry)
        is MPMultiPolygonGeometry -> MultiPolygon.fromPolygons(geometry.polygons.map { toPolygon(it) })
        else -> null
    }

    /** A view model's wall or extrusion, with the colour and height its rule gave. */
    private fun derivedFeature(id: String, geometry: MPGeometry?, color: String?, height: Float?): Feature? =
        toGeometry(geometry)?.let {
            Feature.fromGeometry(it, JsonObject(), id).apply {
                addStringProperty("color", color)
                addNumberProperty("height", height)
            }
        }

    /**
     * Each ring's positions become GeoJSON points, longitude first. In GeoJSON the first ring is
     * the outer boundary.
     */
    private fun toPolygon(polygon: MPPolygonGeometry) = Polygon.fromLngLats(polygon.rings.map { ring -> ring.map { toPoint(it) } })

    /** The camera and the projection of the map view's pixels at the camera, which are live. */
    private inner class CameraOperator : MPICameraOperator, MPIProjection {
        override fun getProjection(): MPIProjection = this

        // Reads the live camera state on each call, narrowing zoom and bearing from Double to
        // Float.
        override fun getCameraPosition(): MPCameraPosition = mapboxMap.cameraState.let {
            MPCameraPosition(toLatLng(it.center), it.zoom.toFloat(), it.bearing.toFloat())
        }

        // Only the centre, zoom and bearing are set, so the other camera options keep their
        // values. The move is immediate, with no animation.
        override fun moveCamera(position: MPCameraPosition) = mapboxMap.setCamera(
            CameraOptions.Builder().center(toPoint(position.target)).zoom(position.zoom.toDouble())
                .bearing(position.bearing.toDouble()).build()
        )

        // Pixel coordinates are rounded to the nearest integer; for example, (120.5, 33.4) becomes
        // (121, 33).
        override fun toScreenLocation(latLng: MPLatLng): android.graphics.Point =
            mapboxMap.pixelForCoordinate(toPoint(latLng)).let { android.graphics.Point(it.x.roundToInt(), it.y.roundToInt()) }

        override fun fromScreenLocation(point: android.graphics.Point): MPLatLng =
            toLatLng(mapboxMap.coordinateForPixel(ScreenCoordinate(point.x.toDouble(), point.y.toDouble())))

        override fun getVisibleRegion(): MPIProjection.VisibleRegion {
            // Throws IllegalStateException while the view has no size, as before it is laid out.
            check(mapView.width > 0 && mapView.height > 0) { "The map view has no size yet" }
            val builder = MPLatLngBounds.Builder()
            // The four view corners are unprojected and the box is grown around them. With a
            // nonzero bearing the region is the box around a rotated shape, larger than what is
            // shown.
            for (x in listOf(0, mapView.width)) for (y in listOf(0, mapView.height)) {
                builder.include(toLatLng(mapboxMap.coordinateForPixel(ScreenCoordinate(x.toDouble(), y.toDouble()))))
            }
            return MPIProjection.VisibleRegion(builder.build())
        }
    }
}
