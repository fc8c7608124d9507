/*
 * Builds the frame's floorplan and view-model lists on the calling thread, then posts one
 * main-thread task that hands both to the map provider. The selection state reached through the
 * handle supplies the camera, floor, selected location and filtered locations. LocationStore adds
 * the shown locations, and QuadaRix supplies the floorplans, walls and extrusions. mOnDone runs
 * directly when building throws, and otherwise from the posted task's finally block.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPIMapProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One frame: a view model for each location shown on the current floor (the filtered ones and
 * those of showLocations), drawn with its display rule at the camera's zoom and bearing, with its
 * synced walls and extrusions, and highlighted when selected, handed to the map provider on the
 * main thread with the floor's floorplans. Runs off the main thread; onDone is called once,
 * whatever happens.
 */
final class MapRenderTask implements Runnable {
    private static final String TAG = "MapRenderTask";
    /** The display flag of the locations of showLocations. */
    private static final int SHOWN_FLAG = 1 << 3;

    private final MPMapRendererConfig mConfig;
    private final MapRenderController mController;
    private final Runnable mOnDone;
    private final MapControlHandle mMapControl;
    private final WeakReference<DisplayRuleManager> mDisplayRules;

    MapRenderTask(MPMapRendererConfig config, MapRenderController controller, Runnable onDone,
                  MapControlHandle mapControl, WeakReference<DisplayRuleManager> displayRules) {
        mConfig = config;
        mController = controller;
        mOnDone = onDone;
        mMapControl = mapControl;
        mDisplayRules = displayRules;
    }

    @Override
    public void run() {
        List<MPViewModel> viewModels;
        List<MPLocation> floorplans = new ArrayList<>();
        try {
            viewModels = createViewModels(floorplans);
        } catch (RuntimeException e) {
            // A failed build posts nothing, so the provider keeps its previous frame, but the
            // caller's completion still runs.
            MPDebugLog.LogE(TAG, "Render failed: " + e);
            mOnDone.run();
            return;
        }
        // Both lists are final once built, so the main-thread task reads them without further
        // locking.
        MainThreadExecutor.execute(() -> {
            try {
                MPIMapProvider provider = ((MapControl.MapControlHandleImpl) mMapControl).mapControl.getMapProvider();
                // When the provider is gone or the controller has finished, nothing is handed on;
                // the finally block still runs mOnDone.
                if (provider != null && !mController.finished) {
                    provider.setFloorplans(floorplans);
                    provider.setViewModels(viewModels);
                }
            } finally {
                mOnDone.run();
            }
        });
    }

    private List<MPViewModel> createViewModels(List<MPLocation> floorplans) {
        List<MPViewModel> viewModels = new ArrayList<>();
        // With the display rules collected, both lists stay empty, and the provider is then handed
        // empty floorplans and view models.
        if (mDisplayRules.get() == null) {
            return viewModels;
        }
        // The handle must be a MapControl.MapControlHandleImpl; a ClassCastException here is
        // caught by run like any other RuntimeException.
        MapSelectionState selection = ((MapControl.MapControlHandleImpl) mMapControl).getSelectionState();
        CameraState camera = selection.getCameraState();
        float zoom = camera.getZoom();
        // Without a camera position the bearing falls back to 0.
        float bearing = camera.getCameraPosition() != null ? camera.getBearing() : 0f;
        int floorIndex = selection.getFloorIndex();
        MPLocation selected = selection.getSelectedLocation();
        List<MPLocation> syncedFloorplans = QuadaRix.getFloorplans();
        // Before floorplans are loaded the sync gives null, which is read as none.
        for (MPLocation floorplan : syncedFloorplans != null ? syncedFloorplans : Collections.<MPLocation>emptyList()) {
            if (floorplan.getFloorIndex() == floorIndex) floorplans.add(floorplan);
        }
        Map<String, List<MPDerivedGeometry>> derived = derivedGeometries();

        List<MPLocation> locations = selection.getLocations();
        for (MPLocation location : LocationStore.getInstance().getLocations(null)) {
            // A bit test against SHOWN_FLAG: a display state of 9 (binary 1001) has bit 3 set and
            // is added, while 5 (0101) is not. The contains check keeps out a location that is
            // already filtered in.
            if ((location.getDisplayState() & SHOWN_FLAG) != 0 && !locations.contains(location)) {
                locations.add(location);
            }
        }
        for (MPLocation location : locations) {
            // Locations on other floors, and those without a display rule, get no view model.
            MPDisplayRule rule = location.getFloorIndex() == floorIndex ? location.getDisplayRule() : null;
            if (rule == null) {
                continue;
            }
            MPLocationViewModel viewModel = new MPLocationViewModel(location, rule, "locations", zoom, bearing,
                    location == selected, derived.getOrDefault(location.getLocationId(), Collections.emptyList()));
            MPViewPropertyData data = viewModel.propertyData;
            if (location == selected) {
                // A configured highlight rule supplies both colours; otherwise highlightColor is
                // used for fill and stroke alike.
                MPDisplayRule highlight = mConfig.selectionHighlightRule;
                data.polygonVisible = true;
                data.polygonZoomVisible = true;
                data.polygonFillColor = highlight != null ? highlight.getPolygonFillColor() : mConfig.highlightColor;
                data.polygonStrokeColor = highlight != null ? highlight.getPolygonStrokeColor() : mConfig.highlightColor;
            }
            if (!mConfig.showLabels) {
                data.labelText = null;
                data.wrappedLabel = null;
            }
            viewModels.add(viewModel);
        }
        return viewModels;
    }

    /** The synced walls and extrusions by their location, whose id they have. */
    private static Map<String, List<MPDerivedGeometry>> derivedGeometries() {
        // Walls are added before extrusions, so each location's list keeps that order, and a null
        // layer adds nothing.
        Map<String, List<MPDerivedGeometry>> derived = new HashMap<>();
        for (List<MPLocation> layer : Arrays.asList(QuadaRix.getWalls(), QuadaRix.getExtrusions())) {
            for (MPLocation item : layer != null ? layer : Collections.<MPLocation>emptyList()) {
                derived.computeIfAbsent(item.getLocationId(), id -> new ArrayList<>())
                        .add(new MPDerivedGeometry(item.getType(), item.getGeometry()));
            }
        }
        return derived;
    }
}
