package com.quadarix.core.models;

import androidx.annotation.Nullable;

import com.quadarix.core.MPFeatureType;
import com.quadarix.core.MPIPositionPresenter;
import com.quadarix.core.MPIRouteRenderer;
import com.quadarix.core.MPLocation;
import com.quadarix.core.MPViewModel;

import java.util.List;
import java.util.function.Consumer;

/**
 * What the SDK needs from a map: its camera, the kinds of features it hides, a place to draw the
 * locations' view models, and its taps and camera events.
 */
public interface MPIMapProvider {
    /**
     * The camera operator also projects between screen pixels and coordinates.
     */
    MPICameraOperator getCameraOperator();

    /** Draws the user's position on the map. */
    MPIPositionPresenter getPositionPresenter();

    /**
     * The feature kinds currently hidden on this map.
     */
    List<MPFeatureType> getHiddenFeatures();

    /**
     * Takes the full list of feature kinds to hide.
     */
    void setHiddenFeatures(List<MPFeatureType> features);

    /** Draws these view models in place of the ones drawn before; called on the main thread. */
    void setViewModels(List<MPViewModel> viewModels);

    /** Draws these floorplans, those of the floor in view, in place of the ones drawn before; called on the main thread. */
    void setFloorplans(List<MPLocation> floorplans);

    /** Hears each tap on the map, as the coordinate under it. */
    void setOnMapClickListener(@Nullable Consumer<MPLatLng> listener);

    /** Hears the camera's moves and when it comes to rest. */
    void setOnCameraEventListener(@Nullable Consumer<MPCameraEvent> listener);

    /** Draws a route's legs. */
    MPIRouteRenderer getRouteRenderer();
}
