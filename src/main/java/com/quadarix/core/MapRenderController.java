/*
 * Drives rendering for one map control. An integer state, guarded by stateLock, decides when
 * refreshes may run, and refreshes that arrive too early are parked in needsRefresh. A loop posted
 * to renderLoop waits on renderLock and passes MapRenderTask instances to the main thread. It
 * either takes a task that createRenderer stored or asks startRenderer to build one, and
 * renderInProgress keeps one task running at a time. Filtered locations go through applyFilter,
 * then applyLocations on a new thread, then state 6 and refreshIfReady. Camera events,
 * location-source callbacks and setup completion all feed the same refresh path. The watermark and
 * floor selector are added on the main thread to a weakly held container view.
 */
package com.quadarix.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state only moves through setState: 1 on construction, 3 on a setup error, 4 after a reset,
 * restart or new filter, and 6 once locations are applied. States 0 to 3 count as inactive, and
 * refreshIfReady requires at least 4.
 */
class MapRenderController {
    private View watermarkView;
    private ImageView watermarkImage;
    /**
     * Base margins read from the inflated layout once. Each updateWatermark call adds the current
     * bounds padding to these bases, so repeated calls do not pile up offsets.
     */
    private int watermarkMarginStart, watermarkMarginTop, watermarkMarginEnd, watermarkBottomMargin;
    /**
     * Time of the last ON_MOVE that ran a zoom check, which limits those checks to one per 250 ms.
     */
    private long lastMoveTimeMillis;
    ArrayList<MPLocation> locations = new ArrayList<>(128);
    /**
     * Set by applyFilter and read in applyLocations, where it can skip a floor update for a lone
     * location on the selected location's floor.
     */
    private boolean singleLocationMode;
    private final RenderHandler renderLoop;
    private final MapControlCallbacks controlHost;
    private final MapControlAdapter mapAdapter;
    private MapRenderTask renderer;
    private Thread renderThread;
    private final HashMap<String, MPOnMarkerClickListener> markerClickListeners;
    /**
     * Guards reads and writes of state, so a transition and its pending-refresh check happen
     * together.
     */
    private final Object stateLock = new Object();
    /**
     * Monitor for the render loop: it guards the renderer handoff and is notified on finish,
     * resume and task completion so the loop wakes before its timed wait ends.
     */
    private final Object renderLock = new Object();
    private final FloorListener floorListener;
    /**
     * Forwards every position result into the selection state. It is registered in onSetupComplete
     * and removed in destroy.
     */
    private final OnPositionUpdateListener positionListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(MPPositionResultInterface positionResult) {
            ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().setPositionResult(positionResult);
        }

        @Override
        public void onPositioningStarted(MPPositionProvider positionProvider) {}

        @Override
        public void onPositionFailed(MPPositionProvider positionProvider) {}
    };
    /**
     * How long the loop waits between frames. It is reset to 1000 ms after a queued task is
     * dispatched, and doubled up to a cap of 4000 ms when a frame wakes early with nothing to do.
     */
    long frameDelayMs = 1000;
    /**
     * Locations marked with display flag 3 by showLocations. clearLocations unsets that flag on
     * exactly these and empties the list.
     */
    private final ArrayList<MPLocation> shownLocations = new ArrayList<>();
    final MapControlHandle mapControl;
    boolean started = false;
    /**
     * Written under renderLock in destroy and read by the loop on every pass. Once it is true the
     * outer loop exits after its current iteration.
     */
    volatile boolean finished = false;
    MPClusterIconAdapter clusterIconAdapter;
    volatile boolean renderPaused = false;
    /**
     * Set by the loop just before it dispatches. It is cleared by a task's completion callback, by
     * startRenderer when it cannot build a task, or by the back-off branch. While it is true the
     * loop dispatches nothing.
     */
    AtomicBoolean renderInProgress = new AtomicBoolean(false);
    /**
     * Keep track if we need to trigger a re-render when the state changes to 4.
     */
    private boolean needsRefresh;
    /**
     * A weak reference to the view container that has the MapView.
     */
    private WeakReference<View> containerView = new WeakReference<>(null);
    /**
     * Volatile for readers on other threads, but written only inside setState under stateLock.
     */
    private volatile int state = 0;

    MapRenderController(MapControlHandle mapControl, MapControlCallbacks controlHost, MapControlAdapter adapter) {
        this.mapControl = mapControl;
        this.controlHost = controlHost;
        mapAdapter = adapter;
        // The relay holds the callbacks host, so floor selections reach its floor-selected
        // listener even when the floor selector is attached later.
        this.floorListener = new FloorSelectionRelay(controlHost);

        // needsRefresh is still false here, so entering state 1 cannot trigger a refresh.
        setState(1);

        markerClickListeners = new HashMap<>();
        // Appending this instance's string form gives each controller's loop a distinct name.
        renderLoop = new RenderHandler("MISDKRenderLoop" + this);
        needsRefresh = false;

        ((MapControl.MapControlCallbacksImpl) this.controlHost).initialize();
        setCameraEnabled(true);
    }

    /**
     * Adds a selector only when none exists yet and the control has not hidden it. The work is
     * posted to the main thread because it creates and attaches views.
     */
    private void addFloorSelectorIfNeeded() {
        if ((((MapControl.MapControlHandleImpl) mapControl).getFloorSelector() == null)
                && !((MapControl.MapControlHandleImpl) mapControl).mapControl.isFloorSelectorHidden()) {
            MainThreadExecutor.runOnMainThread(this::addFloorSelector);
        }
    }

    /**
     * Runs on the main thread through requestRender. It builds a render configuration from the
     * camera projection, the selection-highlight rule and solution settings. With no solution it
     * falls back to the default highlight colour, labels off, scales of 1.0 and walls and
     * extrusions off. If the map provider, display rule manager or camera operator is missing, it
     * returns without storing a task. The loop then reaches startRenderer only if it sleeps out a
     * full frame delay.
     */
    private void createRenderer() {
        WeakReference<DisplayRuleManager> displayRuleManagerSolution = QuadaRix.getInternal().getDisplayRuleManager();
        final DisplayRuleManager displayRuleManager = displayRuleManagerSolution.get();

        if (((MapControl.MapControlHandleImpl) mapControl).mapControl.getMapProvider() == null
                || displayRuleManager == null) {
            return;
        }

        MPICameraOperator cameraOperator = ((MapControl.MapControlHandleImpl) mapControl).mapControl.getMapProvider().getCameraOperator();
        if (cameraOperator == null) {
            return;
        }

        MPMapRendererConfig.MapRendererConfigBuilder configBuilder = new MPMapRendererConfig.MapRendererConfigBuilder()
                .setProjection(cameraOperator.getProjection())
                .setSelectionHighlightRule(displayRuleManager.getDisplayRule(MPSolutionDisplayRule.SELECTION_HIGHLIGHT));
        MPSolution solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setHighlightColor(solution == null ? RendererDefaults.HIGHLIGHT_COLOR : solution.getConfig().getHighlightColor());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setShowLabels(solution != null && solution.getConfig().getShowLabels().booleanValue());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setTiltScale(solution == null ? 1.0
                : solution.getConfig().getSettings3D().getTiltScale().floatValue());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setZoomScale(solution != null
                ? solution.getConfig().getSettings3D().getZoomScale().floatValue() : 1.0);
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setWalls2DEnabled(solution != null && solution.is2DWallsEnabled());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setWalls3DEnabled(solution != null && solution.is3DWallsEnabled());
        solution = QuadaRix.getSolution();
        MPMapRendererConfig mapRendererConfig = configBuilder
                .setExtrusions3DEnabled(solution != null && solution.is3DExtrusionsEnabled())
                .build();

        // The completion callback clears renderInProgress under renderLock and wakes the loop, so
        // the next frame can dispatch without waiting out the full delay.
        MapRenderTask mapRenderTask = new MapRenderTask(mapRendererConfig, this,
                () -> {
                    synchronized (renderLock) {
                        renderInProgress.set(false);
                        renderLock.notifyAll();
                    }
                },
                mapControl, QuadaRix.getInternal().getDisplayRuleManager());
        // Storing the task under the lock and notifying wakes a waiting loop right away. The loop
        // takes and nulls the field, so each stored task runs at most once, and a task not yet
        // taken is replaced by a newer one.
        synchronized (renderLock) {
            renderer = mapRenderTask;
            renderLock.notifyAll();
        }
    }

    /**
     * Attaches a default selector to the weakly held container and routes its selections through
     * floorListener. updateBuildings runs afterwards even when no context was available.
     */
    private void addFloorSelector() {
        Context context = ((MapControl.MapControlHandleImpl) mapControl).mapControl.getContext();

        if (context != null) {
            MPDefaultFloorSelector floorSelector = new MPDefaultFloorSelector(context);
            FloorSelectorController floorController = ((MapControl.MapControlFloors) mapAdapter).getFloorController();
            floorController.attachSelector(floorSelector, (ViewGroup) containerView.get());
            floorController.setListener(floorListener);
        }

        updateBuildings();
    }

    /**
     * A non-null error moves to state 3, which keeps every later refresh out until something
     * resets the state. On success, resetLocations moves to state 4 and notifies setup completion
     * before the default venue is selected.
     */
    final void onSetupComplete(MIError error) {
        if (error != null) {
            setState(3);
            return;
        }

        QuadaRix.getInternal().addOnPositionUpdateListener(positionListener);

        /* The watermark shows unless the solution disables it. */
        MPSolution solution = QuadaRix.getSolution();
        // A missing solution shows the watermark here. updateWatermark reads this flag before
        // resetLocations rewrites it, and resetLocations sets it to false when there is no
        // solution.
        boolean showLogo = solution == null || !solution.isWatermarkDisabled();
        ((MapControl.MapControlHandleImpl) mapControl).getMapState().setWatermarkEnabled(showLogo);

        updateWatermark();
        addFloorSelectorIfNeeded();
        resetLocations();

        MPVenueCollection venueCollection = QuadaRix.getVenues();
        if (venueCollection != null && venueCollection.getDefaultVenue() != null) {
            DefaultVenueSelector defaultVenueSelector = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().getVenueListener();
            if (defaultVenueSelector != null) {
                defaultVenueSelector.selectVenue(venueCollection.getDefaultVenue());
            }
        }
    }

    /**
     * Clears the shown locations and refreshes the map.
     */
    void restart() {
        // Must be called on the main thread. Nothing happens without a context or before
        // QuadaRix is ready.
        Checks.ensureMainThread();

        // The selection is cleared with an empty list rather than null, floors are recomputed, and
        // then the state enters 4 before the refresh so refreshIfReady's state check passes.
        if (((MapControl.MapControlHandleImpl) mapControl).mapControl.getContext() != null && QuadaRix.isReady()) {
            ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().setLocations(new ArrayList<>());
            ((MapControl.MapControlFloors) mapAdapter).updateFloors();
            setState(4);
            refreshIfReady();
        }
    }

    /**
     * Hides the locations previously shown through {@link #showLocations}.
     */
    void clearLocations() {
        // Only locations recorded by showLocations are unflagged, so flag 3 set elsewhere is
        // untouched.
        for (MPLocation location : shownLocations) {
            location.setDisplayFlag(3, false);
        }

        shownLocations.clear();
        refreshIfReady();
    }

    /**
     * The sourceId is ignored. Added locations are stored in LocationStore before the state check
     * so that a render can see them. Status changes trigger a check only for AVAILABLE.
     */
    final LocationUpdateListener locationsListener = new LocationUpdateListener() {
        @Override
        public void onLocationsAdded(List<MPLocation> locations, int sourceId) {
            LocationStore.getInstance().addLocations(locations);
            handleState();
        }

        @Override
        public void onLocationsChanged(List<MPLocation> locations, int sourceId) {
            handleState();
        }

        @Override
        public void onStatusChanged(MPLocationSourceStatus status, int sourceId) {
            if (status == MPLocationSourceStatus.AVAILABLE) {
                handleState();
            }
        }
    };

    /**
     * Destroy the map control.
     */
    void destroy() {
        // Listeners are unregistered, the render loop ends and the render thread is interrupted.
        // View removal is posted to the main thread because it touches the container.
        synchronized (renderLock) {
            // Setting the flag under the lock and notifying wakes the loop out of its timed wait
            // so it can see finished.
            finished = true;
            renderLock.notifyAll();
        }
        renderLoop.quit();
        final QuadaRixInternal quadaRix = QuadaRix.getInternal();
        quadaRix.removeOnPositionUpdateListener(positionListener);
        quadaRix.removeLocationsUpdatedListener(locationsListener);
        // Clears the SDK's internal state-changed listeners as well as this controller's own two
        // listeners.
        quadaRix.clearOnInternalStateChangedListener();

        clusterIconAdapter = null;

        if (markerClickListeners != null) {
            markerClickListeners.clear();
        }

        // Interrupts only the most recent thread started by applyFilter.
        if (renderThread != null) {
            renderThread.interrupt();
        }

        // View removal is posted because it touches the view hierarchy. It runs only if the
        // container is still reachable when the post executes.
        MainThreadExecutor.runOnMainThread(() -> {
            if (containerView.get() != null) {
                if (watermarkView != null) {
                    ((ViewGroup) containerView.get()).removeView(watermarkView);
                    watermarkView = null;
                    watermarkImage = null;
                }

                /*
                 * clear() nulls its reference when next calling get(), so it's safe to re-assign
                 * the container view next time we set it.
                 */
                containerView.clear();
            }
        });
    }

    /**
     * Removes the locations from the map, but doesn't reset the map nor the filters.
     */
    final void resetLocations() {
        // When the selection state is disabled, it is enabled and given a fresh list. The list is
        // cleared in either case. Entering state 4 also runs any refresh parked in needsRefresh,
        // and the null passed to notifySetupComplete signals success.
        MPSolution solution = QuadaRix.getSolution();
        MapSelectionState selectionState = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState();

        ((MapControl.MapControlHandleImpl) mapControl).getMapState().setWatermarkEnabled(solution != null && !solution.isWatermarkDisabled());

        if (!selectionState.isEnabled()) {
            selectionState.setEnabled(true);
            locations = new ArrayList<>(128);
        }

        locations.clear();

        setState(4);
        ((MapControl.MapControlCallbacksImpl) controlHost).notifySetupComplete(null);
    }

    HashMap<String, MPOnMarkerClickListener> getMarkerClickListeners() {
        return markerClickListeners;
    }

    View getContainerView() {
        return containerView.get();
    }

    /**
     * Get the current state of the map control.
     *
     * @return the state.
     */
    final int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Analyse the state of the map control, in order to decide if an (re)-render should be triggered.
     */
    boolean handleState() {
        // A paused selection state blocks all refresh decisions, including parking one in
        // needsRefresh.
        if (((MapControl.MapControlHandleImpl) mapControl).getSelectionState().isPaused()) {
            return false;
        }

        // Only state 4 refreshes now and returns true. States 2, 5 and 7 park the request until
        // setState next enters 4. State 6 refreshes now and also parks one. Every other value,
        // such as 0, 1 or 3, drops the request.
        switch (getState()) {
            case 4:
                refreshIfReady();
                return true;

            case 2:
            case 5:
            case 7:
                needsRefresh = true;
                return false;

            case 6:
                refreshIfReady();
                needsRefresh = true;
                return false;

            default:
                return false;
        }
    }

    /**
     * Manually resume the map's rendering after it was paused.
     */
    void resumeRendering() {
        // The flag is cleared before notifying, so the loop's inner wait sees false on waking and
        // continues.
        renderPaused = false;

        synchronized (renderLock) {
            renderLock.notifyAll();
        }
    }

    /**
     * The started flag lets only the first call post the loop. requestRender calls this lazily.
     */
    void startRenderLoop() {
        if (started) {
            return;
        }

        started = true;

        // The runnable holds renderLock for its whole life and gives it up only inside wait, which
        // is how other threads can store a renderer or notify it.
        Runnable r = () -> {
            synchronized (renderLock) {
                while (!finished) {
                    long frameStartMillis = System.currentTimeMillis();

                    // A spurious wake or interrupt while paused just waits again. Interrupts are
                    // swallowed throughout, so only finished ends the loop.
                    while (renderPaused) {
                        try {
                            renderLock.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }

                    try {
                        // Returns early on notifyAll, so a newly stored renderer or a completed
                        // task shortens the frame.
                        renderLock.wait(frameDelayMs);
                    } catch (InterruptedException ignored) {
                    }

                    final WeakReference<DisplayRuleManager> displayRuleManager = QuadaRix.getInternal().getDisplayRuleManager();
                    // All four conditions are re-checked after waking because pause, destroy or a
                    // running task may have changed during the wait.
                    if (!renderPaused && !finished && !renderInProgress.get() && displayRuleManager.get() != null) {
                        renderInProgress.set(true);

                        // The task is taken and the field nulled under the lock, so
                        // createRenderer's next store cannot be lost or run twice.
                        MapRenderTask theRenderer = renderer;
                        renderer = null;

                        if (theRenderer != null) {
                            MainThreadExecutor.executeRenderTask(theRenderer);
                            frameDelayMs = 1000;
                        } else if (frameStartMillis + frameDelayMs <= System.currentTimeMillis()) {
                            MainThreadExecutor.runOnMainThread(() -> startRenderer(displayRuleManager));
                        } else {
                            // Too early for a new render: back off the delay
                            renderInProgress.set(false);
                            frameDelayMs = Math.min(frameDelayMs * 2, 4000);
                        }
                    }
                }
            }
        };

        renderLoop.post(r);
    }

    /**
     * Rendering is not synchronous. The loop is started if needed, and the task is built on the
     * main thread and handed over through renderLock.
     */
    void requestRender() {
        if (!started) {
            startRenderLoop();
        }

        MainThreadExecutor.runOnMainThread(this::createRenderer);
    }

    /**
     * Looks up the venue at the camera target once the map and the buildings are available.
     */
    final void updateBuildings() {
        // Quits early before the SDK is ready. After that it searches for a venue only when the
        // state is active, buildings are loaded and the camera has a map provider, and the result
        // goes to the adapter's venue-found listener.
        if (!QuadaRix.isReady()) {
            return;
        }

        MPBuildingCollection buildingCollection = QuadaRix.getBuildings();

        if (isStateActive() && buildingCollection != null
                && ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().getCameraState().getMapProvider() != null) {
            findVenueAtCameraTarget(((MapControl.MapControlFloors) mapAdapter).getVenueFoundListener());
        }
    }

    /**
     * Requests a render only from state 4 upward. It returns early when QuadaRix is not READY
     * and the location service is also not AVAILABLE; either one being ready is enough to
     * continue.
     */
    void refreshIfReady() {
        // A missing container means there is no view to draw into.
        if (containerView.get() == null) {
            return;
        }

        if (getState() < 4) {
            return;
        }

        QuadaRixInternal quadaRix = QuadaRix.getInternal();

        if (quadaRix.getState() != QuadaRixState.READY &&
                quadaRix.getLocationService().getStatus() != MPLocationSourceStatus.AVAILABLE) {
            return;
        }

        /* Let the render loop handle a start or restart of the "rendered" state. */
        requestRender();
    }

    /**
     * A currentFloorIndex of Integer.MAX_VALUE is treated as floor 0. So a selected location on
     * floor 0 passes true, and one on floor 3 passes false.
     */
    void showLocationInfo() {
        MPLocation selectedLocation = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().getSelectedLocation();
        if (selectedLocation != null) {
            FloorSelectorController floorController = ((MapControl.MapControlFloors) mapAdapter).getFloorController();
            int floorIndex = selectedLocation.getFloorIndex();
            int currentFloorIndex = floorController.currentFloorIndex;
            int currentFloor = currentFloorIndex == Integer.MAX_VALUE ? 0 : currentFloorIndex;
            selectedLocation.showInfoWindow(floorIndex == currentFloor);
        }
    }

    /**
     * Does nothing when the watermark is disabled or there is no context. The view work is posted
     * to the main thread.
     */
    final void updateWatermark() {
        if (!((MapControl.MapControlHandleImpl) mapControl).getMapState().isWatermarkEnabled()) {
            return;
        }

        Context context = ((MapControl.MapControlHandleImpl) mapControl).mapControl.getContext();

        if (context == null) {
            return;
        }

        MainThreadExecutor.runOnMainThread(() -> {
            ViewGroup.MarginLayoutParams lp;
            // The view is inflated only once. The scale type pins the image to the end edge in
            // left-to-right layouts and to the start edge in right-to-left layouts.
            if (watermarkView == null) {
                watermarkView = LayoutInflater.from(context).inflate(R.layout.misdk_control_watermark, null, false);
                watermarkImage = watermarkView.findViewById(R.id.mp_watermark);

                switch (context.getResources().getConfiguration().getLayoutDirection()) {
                    case View.LAYOUT_DIRECTION_LTR: {
                        watermarkImage.setScaleType(ImageView.ScaleType.FIT_END);
                        break;
                    }
                    case View.LAYOUT_DIRECTION_RTL: {
                        watermarkImage.setScaleType(ImageView.ScaleType.FIT_START);
                        break;
                    }
                }

                lp = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
                watermarkMarginStart = lp.getMarginStart();
                watermarkMarginTop = lp.topMargin;
                watermarkMarginEnd = lp.getMarginEnd();
                watermarkBottomMargin = lp.bottomMargin;

                // The view is added only if a container exists at inflation time. Later calls take
                // the else branch and only adjust margins.
                if (containerView.get() != null) {
                    ((ViewGroup) containerView.get()).addView(watermarkView);
                }
            } else {
                lp = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
            }

            MapBoundsInfo boundsInfo = ((MapControl.MapControlHandleImpl) mapControl).getMapState().getBoundsInfo();
            // Margins are the stored base plus the current bounds padding. For example, a base
            // start of 8 with a bounds start of 40 gives 48 on every call, never 88.
            lp.setMarginStart(watermarkMarginStart + boundsInfo.getStart());
            lp.topMargin = watermarkMarginTop + boundsInfo.getTop();
            lp.setMarginEnd(watermarkMarginEnd + boundsInfo.getEnd());
            lp.bottomMargin = watermarkBottomMargin + boundsInfo.getBottom();
            watermarkImage.setLayoutParams(lp);
        });
    }

    /**
     * Runs on the thread that applyFilter starts. The locations are set on that thread, while the
     * floor update and the state change are posted to the main thread.
     */
    private void applyLocations(final List<MPLocation> locations) {
        Context context = ((MapControl.MapControlHandleImpl) mapControl).mapControl.getContext();
        MapSelectionState selectionState = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState();

        if (context == null || selectionState.getCameraState().getMapProvider() == null) {
            return;
        }

        selectionState.setLocations(locations);

        MainThreadExecutor.runOnMainThread(() -> {
            int size = locations.size();
            // With a selected location, single-location mode and exactly one result, floors are
            // recomputed only if that result's floor differs from the selection's. For example,
            // both on floor 2 means no update. Every other case recomputes floors.
            if (selectionState.getSelectedLocation() != null && singleLocationMode && size == 1) {
                MPLocation singleLocation = locations.get(0);
                if (selectionState.getSelectedLocation().getFloorIndex() != singleLocation.getFloorIndex()) {
                    ((MapControl.MapControlFloors) mapAdapter).updateFloors();
                }
            }
            else {
                ((MapControl.MapControlFloors) mapAdapter).updateFloors();
            }

            // Entering state 6 lets handleState both refresh and park a refresh for the next
            // return to state 4.
            setState(6);
            refreshIfReady();
        });
    }

    void setCameraEnabled(boolean enabled) {
    }

    /**
     * Camera position and projection are refreshed before the active-state check, so the camera
     * state stays current even when rendering is not allowed yet.
     */
    void onCameraEvent(MPCameraEvent event) {
        MapSelectionState ss = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState();
        if (ss.getCameraState().getMapProvider() == null) {
            return;
        }

        ss.getCameraState().refreshCameraPosition();
        ss.getCameraState().refreshProjection();
        float cameraZoom = ss.getCameraState().getCameraPosition().getZoom();

        if (!isStateActive()) {
            return;
        }

        boolean doVenueChangeCheck = true;
        boolean doZoomCheck = false;

        // A gesture start runs neither check. API and developer animation starts run only the zoom
        // check. Other events, such as move end, run both checks.
        switch (event) {
            case MOVE_STARTED_API_ANIMATION:
                doVenueChangeCheck = false;
                doZoomCheck = true;
                break;
            case MOVE_STARTED_GESTURE:
                doVenueChangeCheck = false;
                break;
            case MOVE_STARTED_DEVELOPER_ANIMATION:
                doVenueChangeCheck = false;
                doZoomCheck = true;
                break;
            // Zoom checks during movement are throttled. Events at t, t+100 and t+260 ms run
            // checks at t and t+260 only.
            case ON_MOVE:
                long currentTime = System.currentTimeMillis();
                doVenueChangeCheck = false;
                if (currentTime - lastMoveTimeMillis > 250) {
                    lastMoveTimeMillis = currentTime;
                    doZoomCheck = true;
                }
                break;
            default:
                doZoomCheck = true;
                break;
        }

        if (doZoomCheck) {
            // A zoom of exactly 0 is not forwarded to the floor controller.
            if (cameraZoom != 0) {
                ((MapControl.MapControlFloors) mapAdapter).getFloorController().onZoomChanged(cameraZoom);
            }
        }

        if (doVenueChangeCheck) {
            if (QuadaRix.getVenues() != null) {
                findVenueAtCameraTarget(((MapControl.MapControlFloors) mapAdapter).getVenueFoundListener());
            }
        }

        // A refresh follows only a zoom check, so a venue-only check does not re-render.
        if (doZoomCheck) {
            refreshIfReady();
        }
    }

    /**
     * Callers check that the map provider is non-null first, because it is dereferenced here
     * without a check. If the visible region throws IllegalStateException, bounds stays null and
     * the listener receives null.
     */
    void findVenueAtCameraTarget(OnVenueFoundAtCameraTargetListener searchListener) {
        MPVenue result = null;
        MPIMapProvider mapProvider = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().getCameraState().getMapProvider();

        MPLatLngBounds bounds = null;
        try {
            bounds = mapProvider.getCameraOperator().getProjection().getVisibleRegion().latLngBounds;
        } catch (IllegalStateException e) {
            MPDebugLog.LogE("MapRenderController", "IllegalStateException caught: " + e.getMessage());
        }

        MPLatLng mapCenter = mapProvider.getCameraOperator().getCameraPosition().getTarget();

        double lat = mapCenter.getLat();
        double lng = mapCenter.getLng();

        // A camera target at exactly 0,0 is treated as unset and returns without calling the
        // listener. Any other target always reports, with null when no venue lies in view.
        if ((lat != 0) || (lng != 0)) {
            MPVenueCollection venueCollection = QuadaRix.getVenues();
            if (venueCollection != null && bounds != null) {
                List<MPVenue> venuesInBounds = venueCollection.getVenuesInBounds(bounds);
                if (venuesInBounds != null && !venuesInBounds.isEmpty()) {
                    // Picks the venue closest to the camera target among only those inside the
                    // visible bounds.
                    result = MPVenueCollection.getVenueClosestToCameraTarget(mapCenter, venuesInBounds);
                }
            }
        } else {
            return;
        }
        searchListener.onVenueFoundAtCameraTargetListener(result);
    }

    /**
     * Changes the state of this map control.
     *
     * @param newState the new state.
     */
    void setState(int newState) {
        // Same-state calls do nothing, so a parked refresh is consumed only on a real transition
        // into 4. refreshIfReady calls getState on this same lock while it is held here, which
        // works because Java monitors are reentrant.
        synchronized (stateLock) {
            if (newState != state) {
                state = newState;
                if (state == 4 && needsRefresh) {
                    refreshIfReady();
                    needsRefresh = false;
                }
            }

        }
    }

    /**
     * Runs on the main thread when the loop found no queued task. It builds the same configuration
     * as createRenderer but runs the task straight away instead of storing it.
     */
    private void startRenderer(final WeakReference<DisplayRuleManager> displayRuleManagerRef) {
        // Read once: the SDK's destroy may clear the manager since the loop checked it.
        final DisplayRuleManager displayRuleManager = displayRuleManagerRef.get();
        if (((MapControl.MapControlHandleImpl) mapControl).mapControl.getMapProvider() == null
                || ((MapControl.MapControlHandleImpl) mapControl).mapControl.getMapProvider().getCameraOperator() == null
                || displayRuleManager == null) {
            // No task runs, so the loop may start the next frame.
            renderInProgress.set(false);
            return;
        }

        MPMapRendererConfig.MapRendererConfigBuilder configBuilder = new MPMapRendererConfig.MapRendererConfigBuilder()
                .setProjection(((MapControl.MapControlHandleImpl) mapControl).mapControl.getMapProvider().getCameraOperator().getProjection())
                .setSelectionHighlightRule(displayRuleManager.getDisplayRule(MPSolutionDisplayRule.SELECTION_HIGHLIGHT));
        MPSolution solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setHighlightColor(solution == null ? RendererDefaults.HIGHLIGHT_COLOR : solution.getConfig().getHighlightColor());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setShowLabels(solution != null && solution.getConfig().getShowLabels().booleanValue());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setTiltScale(solution == null ? 1.0
                : solution.getConfig().getSettings3D().getTiltScale().floatValue());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setZoomScale(solution != null
                ? solution.getConfig().getSettings3D().getZoomScale().floatValue() : 1.0);
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setWalls2DEnabled(solution != null && solution.is2DWallsEnabled());
        solution = QuadaRix.getSolution();
        configBuilder = configBuilder.setWalls3DEnabled(solution != null && solution.is3DWallsEnabled());
        solution = QuadaRix.getSolution();
        MPMapRendererConfig mapRendererConfig = configBuilder
                .setExtrusions3DEnabled(solution != null && solution.is3DExtrusionsEnabled())
                .build();

        // Completing the task clears renderInProgress and wakes the loop, the same handshake as in
        // createRenderer.
        MapRenderTask mapRenderTask = new MapRenderTask(mapRendererConfig, this,
                () -> {
                    synchronized (renderLock) {
                        renderInProgress.set(false);
                        renderLock.notifyAll();
                    }
                },
                mapControl, QuadaRix.getInternal().getDisplayRuleManager());

        MainThreadExecutor.executeRenderTask(mapRenderTask);
    }

    /**
     * Each call replaces the reference. Only a weak reference is kept, so this class does not keep
     * the view alive.
     */
    void setContainerView(View view) {
        containerView = new WeakReference<>(view);
    }

    /**
     * Whether this map control has left its initial states.
     *
     * @return false while the state is 0, 1, 2 or 3, true otherwise.
     */
    boolean isStateActive() {
        switch (getState()) {
            case 0:
            case 1:
            case 2:
            case 3:
                return false;

            default:
                return true;
        }
    }

    /**
     * Add a list of locations to be shown on the map control.
     *
     * @param locations      a list of the locations to add.
     * @param animate        true if the map should zoom and pan to the locations, false if not.
     * @param animationSpeed animation speed if animateToLocations is true.
     * @param useDefaultZoom {@code false} to keep the current zoom level of the map.
     * @param zoomLimit      the specified zoom limit or default zoom limit in case value = null.
     */
    void showLocations(List<MPLocation> locations, boolean animate, int animationSpeed, boolean useDefaultZoom,
                       Double zoomLimit) {
        // Earlier shown locations are cleared first, so only the latest call's locations keep
        // display flag 3. No refresh is requested here after flagging.
        MapSelectionState selectionState = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState();

        if (!shownLocations.isEmpty()) {
            clearLocations();
        }
        // A null limit falls back to the solution's automated zoom limit. It stays null when there
        // is no solution.
        zoomLimit = (zoomLimit == null && QuadaRix.getSolution() != null) ?
                (QuadaRix.getSolution().getConfig().getAutomatedZoomLimit()) : (zoomLimit);

        // Bounds are built on the calling thread from every location's point. The camera animation
        // is posted to the main thread with padding 0, and the provider is re-checked there
        // because it may have gone.
        if (!locations.isEmpty() && animate && selectionState != null) {
            MPLatLngBounds.Builder locationsBoundsBuilder = new MPLatLngBounds.Builder();

            for (MPLocation location : locations) {
                locationsBoundsBuilder.include(location.getPoint().getLatLng());
            }

            Double finalZoomLimit = zoomLimit;

            MainThreadExecutor.runOnMainThread(() -> {
                if (selectionState.getCameraState().getMapProvider() != null) {
                    CameraAnimator.animateToBounds(selectionState.getCameraState().getMapProvider(), locationsBoundsBuilder.build(), 0, animate,
                            animationSpeed, null, useDefaultZoom, finalZoomLimit);
                }
            });
        }

        for (MPLocation location : locations) {
            location.setDisplayFlag(3, true);
            shownLocations.add(location);
        }
    }

    /**
     * Search for locations on map.
     *
     * @param filter     the search criteria.
     * @param animate    true if the map should animate to the locations, false if not.
     * @param singleLocation true if only a single location is expected.
     * @param durationMs time in ms it takes to move the camera to the target position.
     * @param resetFilter whether the filter should be reset.
     * @param listener containing callback methods if the filter was succesfully set
     * @param useDefaultZoom {@code false} to keep the current zoom level of the map.
     * @param zoomLimit  specified zoom limit or pre-defined by default zoom limit in case of null
     */
    void loadLocations(MPFilter filter, final boolean animate, final boolean singleLocation, final int durationMs,
                       final boolean resetFilter, final MPSuccessListener listener, final boolean useDefaultZoom,
                       final Double zoomLimit) {
        // Results arrive asynchronously. Null results report failure, and otherwise applyFilter
        // runs with its boolean return value discarded.
        QuadaRix.getLocationsAsync(null, filter,
                (results, errorCode) -> {
                    if (results != null) {
                        applyFilter(results, animate, singleLocation, durationMs, listener, useDefaultZoom, zoomLimit);
                    } else {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
    }

    /**
     * Set locations directly instead of  filtering for them through the {@link MPFilter}.
     *
     * @param locations    to be displayed
     * @param animate      to the locations if true.
     * @param singleLocation true if only a single location is expected.
     * @param durationMs   time in ms it takes to move the camera to the target position.
     * @return true if the locations were accepted, false if they could not be applied.
     */
    boolean applyFilter(final List<MPLocation> locations, final boolean animate, final boolean singleLocation, final int durationMs, final MPSuccessListener listener,
                        boolean useDefaultZoom, Double zoomLimit) {
        // Each early exit (no context, no map provider, negative duration) calls onFailure when a
        // listener is given and returns false, before the state or any locations change.
        Context context = ((MapControl.MapControlHandleImpl) mapControl).mapControl.getContext();
        MapSelectionState selectionState = ((MapControl.MapControlHandleImpl) mapControl).getSelectionState();

        if (context == null) {
            MPDebugLog.LogE("MapRenderController", "setFilter() - Context is null");
            if (listener != null) {
                listener.onFailure();
            }
            return false;
        }


        if (selectionState.getCameraState().getMapProvider() == null) {
            MPDebugLog.LogE("MapRenderController", "setFilter() - Map is null");
            if (listener != null) {
                listener.onFailure();
            }
            return false;
        }

        if (!Checks.checkArgument(durationMs >= 0, "durationMs can't be negative")) {
            if (listener != null) {
                listener.onFailure();
            }
            return false;
        }

        // Null entries are removed from the caller's list in place before it is stored and
        // flagged.
        locations.removeAll(Collections.singletonList(null));

        singleLocationMode = singleLocation;

        /* Locations have been filtered and renderer is going to update layers.
         * Set the state to appropriate state. */
        setState(4);
        if (renderThread != null && renderThread.isAlive()) {
            renderThread.interrupt();
            MPDebugLog.LogW("MapRenderController", "setFilter() - Interrupted");
        }

        if (selectionState.getCameraState().getMapProvider() != null) {
            if (!locations.isEmpty() && animate) {
                MPLatLngBounds.Builder locationsBoundsBuilder = new MPLatLngBounds.Builder();

                for (MPLocation location : locations) {
                    locationsBoundsBuilder.include(location.getPoint().getLatLng());
                }
                zoomLimit = (zoomLimit == null && QuadaRix.getSolution() != null) ?
                        (QuadaRix.getSolution().getConfig().getAutomatedZoomLimit()) : (zoomLimit);
                Double finalZoomLimit = zoomLimit;
                // When animating, success is reported on the main thread after the animation call.
                // Otherwise it is reported right away on the calling thread.
                MainThreadExecutor.runOnMainThread(() -> {
                    if (selectionState.getCameraState().getMapProvider() != null) {
                        CameraAnimator.animateToBounds(selectionState.getCameraState().getMapProvider(), locationsBoundsBuilder.build(), 0, animate,
                                durationMs, null, useDefaultZoom, finalZoomLimit);
                    }

                    if (listener != null) {
                        listener.onSuccess();
                    }
                });
            } else if (listener != null) {
                listener.onSuccess();
            }
        } else if (listener != null) {
            listener.onSuccess();
        }

        // Every accepted call starts a new thread that runs applyLocations, and the reference is
        // kept so a later call or destroy can interrupt it.
        Runnable r = () -> applyLocations(locations);
        renderThread = new Thread(r);
        renderThread.start();
        return true;
    }

    /**
     * Passes the selected floor's index to the host's floor-selected listener when one is set. The
     * floor must be non-null because its index is read without a check.
     */
    private static class FloorSelectionRelay implements FloorListener {
        private final MapControlCallbacks controlHost;

        FloorSelectionRelay(MapControlCallbacks controlHost) {
            this.controlHost = controlHost;
        }

        @Override
        public void onFloorSelected(MPFloor floor) {
            if (((MapControl.MapControlCallbacksImpl) controlHost).getFloorSelectedListener() != null) {
                ((MapControl.MapControlCallbacksImpl) controlHost).getFloorSelectedListener().onFloorSelected(floor.getFloorIndex());
            }
        }
    }
}
