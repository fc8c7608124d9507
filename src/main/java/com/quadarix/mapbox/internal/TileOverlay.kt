package com.quadarix.mapbox.internal

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.rasterSource

/**
 * The QuadaRix tile overlay: a raster layer whose opacity rises from 0 at the transition level of
 * [config] to 1 one zoom level up, so the QuadaRix content fades in over the map's own; with
 * fading off it shows at full opacity from the transition level on.
 */
internal class TileOverlay(val config: Config) {
    /** What the overlay takes from the map config. */
    class Config(val quadaRixTransitionLevel: Double, val tileFadeInEnabled: Boolean)

    val layer = RasterLayer(LAYER_ID, SOURCE_ID).apply {
        /**
         * Interpolate stops must ascend by zoom, so the transition-level stop goes first and the
         * end stop, one level higher, second. Below the first stop the opacity holds at that
         * stop's value.
         */
        rasterOpacity(if (config.tileFadeInEnabled) Expression.interpolate {
            linear()
            zoom()
            stop(TransitionLevelStopExpression(this@TileOverlay))
            stop(TransitionEndStopExpression(this@TileOverlay))
        } else Expression.step {
            zoom()
            // Step gives 0 below the transition level and 1 from it on; for 17.5, zoom 17.4 gives
            // 0 and zoom 17.5 gives 1.
            literal(0L)
            literal(config.quadaRixTransitionLevel)
            literal(1L)
        })
    }

    /**
     * The layer names SOURCE_ID, so the source is added before the layer.
     */
    fun addTo(style: Style) {
        style.addSource(rasterSource(SOURCE_ID))
        style.addLayer(layer)
    }

    companion object {
        private const val SOURCE_ID = "quadaRixTileSource"
        private const val LAYER_ID = "quadaRixTileLayer"
    }
}
