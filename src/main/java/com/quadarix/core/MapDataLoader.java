/*
 * Loads one venue's map data through six resource loaders. Each loader is created on its first
 * load and kept in a field, so the getters, setLanguage, clearCache, refresh and cancel all reach
 * the same instance. The constructor schedules loadAll through MainThreadExecutor. loadAll starts
 * the buildings, graphs and route-layer loads and waits on a latch until all three have reported,
 * then tells the listener. Only after that does it start floorplans, extrusions and walls, whose
 * results are dropped. Those three fetch only when the current solution turns on the matching
 * flag; otherwise they report a null error at once.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Loads map data as per {@link #loadAll(OnResultReadyListener)}
 * Call {@link #refresh()} to refresh all data sets.
 */
class MapDataLoader {

    /**
     * Floorplans, extrusions and walls are all LocationListLoader instances. They differ only in
     * the type string passed at creation.
     */
    private ResourceLoader<LayerCollection> floorplans;

    private ResourceLoader<LayerCollection> extrusions;

    private ResourceLoader<LayerCollection> walls;

    private ResourceLoader<MPBuildingCollection> buildings;

    private ResourceLoader<GraphCollection> graphs;

    private ResourceLoader<RouteLayerCollection> routeLayers;

    /**
     * Given to each loader when it is first created. Loaders that already exist keep the id they
     * received.
     */
    private String venueId;

    private OnResultReadyListener listener;



    /**
     * The constructor returns before anything loads. loadAll runs later with the stored listener.
     */
    MapDataLoader(String venueId, OnResultReadyListener listener) {
        this.venueId = venueId;
        this.listener = listener;
        MainThreadExecutor.execute(() -> loadAll(this.listener));
    }


    void loadAll(OnResultReadyListener listener) {

        // The latch counts exactly three callbacks: buildings, graphs and route layers. Adding
        // another awaited load means raising this count, or await returns before it finishes.
        CountDownLatch latch = new CountDownLatch(3);
        // A synchronized list, so that adds from the callbacks and the read after the wait go
        // through one lock.
        List<MIError> errors = Collections.synchronizedList(new ArrayList<>());

        loadBuildings(result -> collectError(latch, result, errors));
        loadGraphs(result -> collectError(latch, result, errors));

        loadRouteLayers(result -> collectError(latch, result, errors));

        try {
            // Blocks the calling thread until all three callbacks have counted down. An interrupt
            // ends the wait early and the listener is told only the errors so far.
            latch.await();
        } catch (InterruptedException ignore) { }

        if (listener != null) {
            // The first of the three loads' errors, as the listener counts one result per venue.
            listener.onResultReady(errors.isEmpty() ? null : errors.get(0));
        }

        // These loads start only after the listener has been told. Their empty callbacks mean a
        // failure here never reaches the listener.
        loadFloorplans(result -> {
        });

        loadExtrusions(result -> {
        });

        loadWalls(result -> {
        });
    }


    /**
     * Each getter returns null if its loader has not been built yet, or if the loader holds no
     * value.
     */
    LayerCollection getFloorplans() {
        return (floorplans == null) ? null : floorplans.getValue();
    }


    LayerCollection getWalls() {
        return (walls == null) ? null : walls.getValue();
    }


    GraphCollection getGraphs() {
        return (graphs == null) ? null : graphs.getValue();
    }


    RouteLayerCollection getRouteLayers() {
        return (routeLayers == null) ? null : routeLayers.getValue();
    }


    /**
     * Only loaders that have been built are cancelled. A field that is still null is skipped.
     */
    void cancel() {
        if (buildings != null) buildings.cancel();
        if (graphs != null) graphs.cancel();
        if (floorplans != null) floorplans.cancel();
        if (extrusions != null) extrusions.cancel();
        if (walls != null) walls.cancel();
        if (routeLayers != null) routeLayers.cancel();
    }


    MPBuildingCollection getBuildings() {
        return (buildings == null) ? null : buildings.getValue();
    }


    LayerCollection getExtrusions() {
        return (extrusions == null) ? null : extrusions.getValue();
    }


    /**
     * The loader is built once with the application context. The fetch is gated on the solution's
     * 2D walls flag, which must be exactly TRUE. A null solution or a null or false flag reports a
     * null error at once, without fetching.
     */
    void loadFloorplans(final OnResultReadyListener listener) {
        if (floorplans == null) {
            floorplans = new LocationListLoader(
                    new WeakReference<>(QuadaRix.getContext().getApplicationContext()),
                    "floorplan",
                    QuadaRix.getAPIKey(),
                    venueId);

        }
        if (QuadaRix.getSolution() != null && Boolean.TRUE.equals(QuadaRix.getSolution().is2DWallsEnabled())) {
            floorplans.fetch((items, error) -> {
                listener.onResultReady(error);
            });
        } else {
            listener.onResultReady(null);
        }
    }


    /**
     * The fetch is gated on the 3D walls flag. The null and false cases work the same way as in
     * loadFloorplans.
     */
    void loadWalls(final OnResultReadyListener listener) {
        if (walls == null) {
            walls = new LocationListLoader(
                    new WeakReference<>(QuadaRix.getContext().getApplicationContext()),
                    "wall",
                    QuadaRix.getAPIKey(),
                    venueId);
        }
        if (QuadaRix.getSolution() != null && Boolean.TRUE.equals(QuadaRix.getSolution().is3DWallsEnabled())) {
            walls.fetch((items, error) -> {
                listener.onResultReady(error);
            });
        } else {
            listener.onResultReady(null);
        }
    }


    /**
     * Graphs and route layers are always fetched, with no flag check. Unlike the
     * LocationListLoader loaders, they also receive the language at creation.
     */
    void loadGraphs(final OnResultReadyListener listener) {
        if (graphs == null) {
            graphs = new GraphProvider(
                    new WeakReference<>(QuadaRix.getContext().getApplicationContext()),
                    QuadaRix.getAPIKey(),
                    QuadaRix.getLanguage(),
                    venueId);
        }

        graphs.fetch((items, error) -> {
            listener.onResultReady(error);
        });
    }


    void loadRouteLayers(final OnResultReadyListener listener) {
        if (routeLayers == null) {
            routeLayers = new RouteLayerProvider(
                    new WeakReference<>(QuadaRix.getContext().getApplicationContext()),
                    QuadaRix.getAPIKey(),
                    QuadaRix.getLanguage(),
                    venueId);
        }

        routeLayers.fetch((items, error) -> {
            listener.onResultReady(error);
        });
    }


    void loadBuildings(final OnResultReadyListener listener) {
        if (buildings == null) {
            buildings = new BuildingCollectionLoader(
                    new WeakReference<>(QuadaRix.getContext().getApplicationContext()),
                    QuadaRix.getAPIKey(),
                    QuadaRix.getLanguage(),
                    venueId);
        }

        buildings.fetch((itemList, error) -> {
            listener.onResultReady(error);
        });
    }


    /**
     * The fetch is gated on the 3D extrusions flag, with the same immediate null result when it is
     * not TRUE.
     */
    void loadExtrusions(final OnResultReadyListener listener) {
        if (extrusions == null) {
            extrusions = new LocationListLoader(
                    new WeakReference<>(QuadaRix.getContext().getApplicationContext()),
                    "extrusion",
                    QuadaRix.getAPIKey(),
                    venueId);
        }

        if (QuadaRix.getSolution() != null && Boolean.TRUE.equals(QuadaRix.getSolution().is3DExtrusionsEnabled())) {
            extrusions.fetch((items, error) -> {
                listener.onResultReady(error);
            });
        } else {
            listener.onResultReady(null);
        }
    }


    /**
     * The latch is counted down whether or not there is an error, so each callback counts exactly
     * once. A load whose callback never fires would leave the wait in loadAll blocked.
     */
    private void collectError(
            final CountDownLatch latch,
            MIError error,
            List<MIError> errors) {
        if (error != null) {
            errors.add(error);
        }
        latch.countDown();
    }


    /**
     * Buildings and route layers are changed through updateLanguage. The other four loaders have
     * setLanguage called on them directly.
     */
    void setLanguage(String language) {
        if (buildings != null) buildings.updateLanguage(language);
        if (graphs != null) graphs.setLanguage(language);
        if (floorplans != null) floorplans.setLanguage(language);
        if (extrusions != null) extrusions.setLanguage(language);
        if (walls != null) walls.setLanguage(language);
        if (routeLayers != null) routeLayers.updateLanguage(language);
    }


    /**
     * Only loaders that have been built have their caches cleared.
     */
    void clearCache() {
        if (buildings != null) buildings.clearCache();
        if (graphs != null) graphs.clearCache();
        if (floorplans != null) floorplans.clearCache();
        if (extrusions != null) extrusions.clearCache();
        if (walls != null) walls.clearCache();
        if (routeLayers != null) routeLayers.clearCache();
    }


    /**
     * Refreshes each loader that has been built. Loaders that were never created stay unbuilt.
     */
    void refresh() {
        if (buildings != null) buildings.refresh();
        if (graphs != null) graphs.refresh();
        if (floorplans != null) floorplans.refresh();
        if (extrusions != null) extrusions.refresh();
        if (walls != null) walls.refresh();
        if (routeLayers != null) routeLayers.refresh();
    }
}
