/*
 * Draws the device position on a Mapbox style as two GeoJSON sources: one holds the center point,
 * and the other holds one feature whose circleSize property is derived from the accuracy. These
 * are styled through a circle layer and a symbol icon layer that are only looked up by id. Every
 * style change goes through mapProvider.getStyle, and each layer lookup does nothing when the
 * layer is missing. update drives the flow: it stores the position, runs one-time setup on the
 * first position with a point, moves the center and circle, rotates the icon, then applies
 * visibility and opacity.
 */
package com.quadarix.mapbox.internal

import android.graphics.Bitmap
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.quadarix.core.MPDisplayRule
import com.quadarix.core.MPIPositionPresenter
import com.quadarix.core.MPPositionResultInterface
import com.quadarix.mapbox.converters.toPoint
import kotlin.math.cos

class PositionPresenter(private val mapProvider: MapProvider) : MPIPositionPresenter {

    /**
     * Last non-null rule passed to updateDisplayRule; showInitialPosition applies it once the
     * first point arrives.
     */
    private var displayRule: MPDisplayRule? = null
    /**
     * Becomes true only after the first update whose position has a point. It gates the one-time
     * source setup and whether rule updates touch the style.
     */
    private var positionShown: Boolean = false
    /**
     * Assigned at the start of update before showInitialPosition reads it, so it is always
     * initialized when that method runs.
     */
    private lateinit var currentPosition: MPPositionResultInterface

    private var visibilityEnabled = true
    private var visible = true
    private var markerOpacity: Double = 1.0
    /**
     * Stored by update before updateCenter, so updateFillCircle sizes the circle from the same
     * position's accuracy.
     */
    private var accuracy: Double = 0.0

    /**
     * Removes only the two sources and the center image; the layers found by LAYER_ID and
     * ICON_LAYER_ID stay in the style.
     */
    override fun destroy() {
        mapProvider.getStyle {
            it.removeStyleSource(SOURCE_ID)
            it.removeStyleSource(SOURCE_FILL_ID)
            it.removeStyleImage(CENTER_ICON_ID)
        }
    }

    /**
     * False when hidden or when opacity is zero; for example, setMarkerOpacity(0f) makes this
     * report not visible even while visible is true.
     */
    override fun isVisible(): Boolean = visible && markerOpacity > 0

    /** While hidden, the opacity is kept for when the marker is shown again. */
    override fun setMarkerOpacity(opacity: Float) {
        markerOpacity = opacity.toDouble()
        setIconOpacity(if (visible) markerOpacity else 0.0)
    }

    /**
     * The icon is hidden by setting its opacity to 0, while the circle layer is switched through
     * its visibility property.
     */
    override fun setVisible(visible: Boolean) {
        this.visible = visible
        setIconOpacity(if (visible) markerOpacity else 0.0)
        if (visibilityEnabled) {
            setLayerVisibility(visible)
        }
    }

    /**
     * A null position still applies visibility and opacity.
     */
    override fun update(newPosition: MPPositionResultInterface?, visibility: Boolean, opacity: Float) {
        // Both the one-time setup and the center update read the stored position, so it is
        // assigned first.
        newPosition?.let {
            currentPosition = newPosition

            if (!positionShown) {
                showInitialPosition()
            }
            // A position without a lat/lng leaves the old center, circle and accuracy in place,
            // but its bearing still rotates the icon.
            val point = newPosition.point?.latLng?.let { toPoint(it) }
            point?.let {
                accuracy = newPosition.accuracy
                updateCenter(point)
            }
            if (newPosition.hasBearing()) {
                setIconRotation(newPosition.bearing)
            }
        }
        // Runs even for a null position. setMarkerOpacity comes last, so the icon opacity reflects
        // the new visibility and opacity together.
        setVisible(visibility)
        setMarkerOpacity(opacity)
    }

    override fun updateDisplayRule(displayRule: MPDisplayRule?) {
        // A null rule is ignored, and the previous one stays in effect.
        if (displayRule == null) return

        this.displayRule = displayRule

        // Before the first point, the rule is only stored; showInitialPosition calls back here
        // once the layers can be styled.
        if (positionShown) {
            displayRule.getIconAsync { icon, _ ->
                if (icon !== null) {
                    setCenterIcon(icon)
                }
                // Runs even when no icon is loaded, and overrides only the properties the rule
                // sets.
                applyFillStyle(displayRule)
            }
        }
    }

    private fun showInitialPosition() {
        val point = currentPosition.point?.latLng?.let { toPoint(it) }

        mapProvider.getStyle {
            addSources(it)
        }
        // Without a point, positionShown stays false and initial setup repeats on the next update;
        // a source already in the style (the map provider's, or one added before) is kept.
        point?.let {
            // Writes fallback values for unset properties first. positionShown must be true before
            // the following updateDisplayRule call, or that call would only store the rule and
            // skip the icon and the overrides.
            displayRule?.let { applyRuleStyle(it) }
            updateFillCircle(point)
            positionShown = true
            displayRule?.let { updateDisplayRule(it) }
        }
    }

    private fun setIconOpacity(opacity: Double) {
        mapProvider.getStyle {
            setIconOpacityToLayer(opacity, it)
        }
    }

    private fun updateCenter(point: Point) {
        mapProvider.getStyle {
            updateCenterSource(point, it)
        }
        updateFillCircle(point)
    }

    private fun applyFillStyle(rule: MPDisplayRule) {
        mapProvider.getStyle {
            setFillToLayer(rule, it)
        }
    }

    private fun setCenterIcon(icon: Bitmap) {
        mapProvider.getStyle {
            addCenterIcon(icon, it)
        }
    }

    private fun setIconRotation(rotation: Double) {
        mapProvider.getStyle {
            rotateIcon(rotation, it)
        }
    }

    private fun updateFillCircle(point: Point) {
        // Scale the accuracy to the circle size, corrected for latitude
        val metersPerPixel = 0.019 * cos(Math.toRadians(point.latitude()))
        val geojsonFeature = Feature.fromGeometry(point)
        // For example, at latitude 60° metersPerPixel is 0.019 × 0.5 = 0.0095, so 5 m accuracy
        // gives a circleSize of about 526; at the equator the same accuracy gives about 263.
        geojsonFeature.addNumberProperty("circleSize", accuracy / metersPerPixel)
        mapProvider.getStyle {
            updateFillSource(geojsonFeature, it)
        }
    }

    private fun setLayerVisibility(visible: Boolean) {
        mapProvider.getStyle {
            setLayerVisibilityToStyle(visible, it)
        }
    }

    private fun applyRuleStyle(rule: MPDisplayRule) {
        mapProvider.getStyle {
            setRuleToLayer(rule, it)
        }
    }

    companion object {
        private const val LAYER_ID = "PositioningCircleLayer"
        private const val ICON_LAYER_ID = "PositioningPoiLayer"
        private const val SOURCE_ID = "CIRCLE_CENTER_SOURCE_ID"
        private const val SOURCE_FILL_ID = "CIRCLE_FILL_SOURCE_ID"
        private const val CENTER_ICON_ID = "CIRCLE_CENTER_ICON_ID"

        private fun setIconOpacityToLayer(opacity: Double, style: Style) {
            val iconLayer: SymbolLayer? = style.getLayer(ICON_LAYER_ID) as SymbolLayer?
            iconLayer?.iconOpacity(opacity)
        }

        private fun setFillToLayer(rule: MPDisplayRule, style: Style) {
            val layer = style.getLayer(LAYER_ID) as CircleLayer?
            layer?.let {
                rule.polygonFillColor?.let { color ->
                    it.circleColor(color)
                }
                rule.polygonFillOpacity?.let { opacity ->
                    it.circleOpacity(opacity.toDouble())
                }
                rule.polygonStrokeColor?.let { color -> it.circleStrokeColor(color) }
                rule.polygonStrokeWidth?.let { width -> it.circleStrokeWidth(width.toDouble()) }
                rule.polygonStrokeOpacity?.let { opacity -> it.circleStrokeOpacity(opacity.toDouble()) }
            }
        }

        private fun addSources(style: Style) {
            // Each source is added only if missing, so repeated setup adds no duplicates.
            if (style.getSource(SOURCE_ID) == null) style.addSource(geoJsonSource(SOURCE_ID))
            if (style.getSource(SOURCE_FILL_ID) == null) style.addSource(geoJsonSource(SOURCE_FILL_ID))
        }

        private fun updateCenterSource(circleCenter: Point, style: Style) {
            val source = style.getSourceAs<GeoJsonSource>(SOURCE_ID)
            source?.geometry(circleCenter)
        }

        private fun updateFillSource(fillGeometry: Feature?, style: Style) {
            val source = style.getSourceAs<GeoJsonSource>(SOURCE_FILL_ID)
            // The only caller passes a newly built feature, so the non-null assertion holds.
            source?.data(fillGeometry!!.toJson())
        }

        private fun addCenterIcon(icon: Bitmap, style: Style) {
            style.addImage(CENTER_ICON_ID, icon)
        }

        private fun setLayerVisibilityToStyle(visible: Boolean, style: Style) {
            val layer: CircleLayer? = style.getLayer(LAYER_ID) as CircleLayer?
            layer?.visibility(if (visible) Visibility.VISIBLE else Visibility.NONE)
        }

        /**
         * Unlike setFillToLayer, this writes every property and falls back to fixed defaults
         * wherever the rule leaves a value null.
         */
        private fun setRuleToLayer(rule: MPDisplayRule, style: Style) {
            val layer = style.getLayer(LAYER_ID) as CircleLayer?
            layer?.circleColor(rule.polygonFillColor ?: "#99A6FF")
            layer?.circleOpacity(rule.polygonFillOpacity?.toDouble() ?: 0.25)
            layer?.circleStrokeColor(rule.polygonStrokeColor ?: "#99A6FF")
            layer?.circleStrokeWidth(rule.polygonStrokeWidth?.toDouble() ?: 2.0)
            layer?.circleStrokeOpacity(rule.polygonStrokeOpacity?.toDouble() ?: 0.5)
        }

        private fun rotateIcon(rotation: Double, style: Style) {
            val iconLayer: SymbolLayer? = style.getLayer(ICON_LAYER_ID) as SymbolLayer?
            iconLayer?.iconRotate(rotation)
        }
    }
}
