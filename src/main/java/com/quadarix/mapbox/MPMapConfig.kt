package com.quadarix.mapbox

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.quadarix.core.MPClusterIconAdapter
import com.quadarix.core.MPFloorSelectorInterface
import com.quadarix.core.MPIMapConfig
import com.quadarix.core.MPSelectionMode
import com.quadarix.core.models.IInfoWindowAdapter
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.mapbox.internal.MapProvider

/**
 * The class is open so that subclasses can extend it, and Builder.build creates a plain instance
 * of it.
 */
open class MPMapConfig : MPIMapConfig() {

    class Builder : MPIMapConfig.Builder {
        private val mapboxMap: MapboxMap
        private val useQuadaRixStyle: Boolean
        private var mapMarkersVisible: Boolean? = null
        private var roadLabelsVisible: Boolean? = null
        private var transitionZoom: Double
        private val apiKey: String

        /**
         * An Activity is a Context, so this constructor only forwards to the Context constructor.
         */
        constructor(
            activity: Activity,
            mapboxMap: MapboxMap,
            mapView: MapView,
            apiKey: String,
            useQuadaRixStyle: Boolean = true
        ) : this(activity as Context, mapboxMap, mapView, apiKey, useQuadaRixStyle)


        constructor(
            context: Context,
            mapboxMap: MapboxMap,
            mapView: MapView,
            apiKey: String,
            useQuadaRixStyle: Boolean = true
        ) : super(context, mapView) {
            this.mapboxMap = mapboxMap
            this.useQuadaRixStyle = useQuadaRixStyle
            this.apiKey = apiKey
            // Both constructors lead here, so every builder starts with a transition zoom of 17.0
            // until setQuadaRixTransitionLevel changes it.
            this.transitionZoom = 17.0    // Will cause the MapBox layers to transition to QuadaRix layers at zoom 17 and beyond.
        }

        /**
         * The provider receives the builder's state at the moment of the call. Setters called
         * later do not reach a provider that has already been built.
         */
        override fun buildProvider(): MPIMapProvider =
            MapProvider(mapboxMap, mMapView as MapView, mContext, apiKey, useQuadaRixStyle, transitionZoom, mTileFadeInEnabled, mapMarkersVisible, roadLabelsVisible)

        /**
         * Rendering the QuadaRix content will only begin from the level set in this function.
         * Default is zoom level 17
         *
         * @param zoomTo: Zoom level between 0 and 22
         */
        fun setQuadaRixTransitionLevel(zoomTo: Double): Builder {
            // The value is stored without any check, so a value outside 0 to 22 is passed on to
            // the provider unchanged.
            this.transitionZoom = zoomTo
            return this
        }

        /**
         * Indicate whether the default mapbox markers should be shown or not across the map. Invoking this method will override the `mapMarkersVisible` configuration\
         * set by the QuadaRix style object if the model style is used for displaying MapsIndoos data.
         *
         * @param show True if the default mapbox markers should be visible across the map, otherwise false.
         */
        fun showMapMarkers(show: Boolean?): Builder {
            // Passing null leaves this unset, which is the same as never calling the method, so
            // the style's own setting stays in effect.
            mapMarkersVisible = show
            return this
        }

        /**
         * Indicate whether road labels should be shown or not. Invoking this method will override the `showRoadLabels` configuration\
         * set by the QuadaRix style object if the model style is used for displaying MapsIndoos data.
         *
         * @param show True if road labels should be visible, otherwise false.
         */
        fun showRoadLabels(show: Boolean?): Builder {
            roadLabelsVisible = show
            return this
        }

        override fun build(): MPMapConfig {
            // mMap must be assigned before iBuild, because iBuild works from the builder state,
            // and that state includes the map.
            mMap = buildProvider()
            return iBuild(MPMapConfig()) as MPMapConfig
        }

        override fun setBuildingSelectionMode(mode: MPSelectionMode): MPIMapConfig.Builder {
            // The instance returned is this Builder, but the declared return type is still the
            // base builder. Callers that chain calls lose access to the Mapbox-specific setters
            // after this call.
            return super.setBuildingSelectionMode(mode)
        }

        override fun setTileFadeInEnabled(enableFadeIn: Boolean): Builder {
            return super.setTileFadeInEnabled(enableFadeIn) as Builder
        }

        override fun setInfoWindowAdapter(adapter: IInfoWindowAdapter): Builder {
            return super.setInfoWindowAdapter(adapter) as Builder
        }

        override fun setMapFont(typeface: Typeface): MPIMapConfig.Builder {
            return super.setMapFont(typeface)
        }

        @Deprecated("since 4.3.0")
        override fun setMapLabelFont(typeface: Typeface, color: String, showHalo: Boolean): Builder {
            return super.setMapLabelFont(typeface, color, showHalo) as Builder
        }

        @Deprecated("since 4.3.0")
        override fun setMapLabelTextSize(textSize: Int): Builder {
            return super.setMapLabelTextSize(textSize) as Builder
        }

        override fun setFloorSelectionMode(mode: MPSelectionMode): MPIMapConfig.Builder {
            return super.setFloorSelectionMode(mode)
        }

        override fun setClusterIconAdapter(imageAdapter: MPClusterIconAdapter): Builder {
            return super.setClusterIconAdapter(imageAdapter) as Builder
        }

        override fun setShowUserPosition(show: Boolean): Builder {
            return super.setShowUserPosition(show) as Builder
        }

        override fun setInitialFloorIndex(initialFloorIndex: Int?): MPIMapConfig.Builder {
            return super.setInitialFloorIndex(initialFloorIndex)
        }

        override fun setFloorSelector(customFloorSelector: MPFloorSelectorInterface): Builder {
            return super.setFloorSelector(customFloorSelector) as Builder
        }

        override fun setShowFloorSelector(show: Boolean): Builder {
            return super.setShowFloorSelector(show) as Builder
        }

        override fun setShowInfoWindowOnLocationClicked(show: Boolean): Builder {
            return super.setShowInfoWindowOnLocationClicked(show) as Builder
        }
    }
}
