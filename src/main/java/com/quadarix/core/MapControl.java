package com.quadarix.core;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of a loaded solution: it shows the locations of the floor in view, follows the camera
 * to the venue and building under it, picks floors, selects tapped locations and filters what
 * is shown. Create it with {@link #create} once the map view exists; destroy it with the view.
 */
public class MapControl {
    /**
     * Camera animation length for moves to filtered locations.
     */
    private static final int CAMERA_DURATION_MS = 500;

    private final MPIMapConfig mConfig;
    private final MPIMapProvider mMapProvider;
    private final MapSelectionState mSelectionState;
    private final FloorSelectorController mFloorController;
    final MapControlHandleImpl mHandle;
    final MapControlCallbacksImpl mCallbacks = new MapControlCallbacksImpl();
    final MapControlFloors mFloors = new MapControlFloors();
    final MapRenderController mRenderController;
    private final ListenerRegistry mListeners = new ListenerRegistry();
    private final PositionIndicator mPositionIndicator;
    private final MapState mMapState = new MapState();
    private final List<OnFloorUpdateListener> mFloorUpdateListeners = new CopyOnWriteArrayList<>();
    private OnMapReadyListener mReadyListener;
    /** The app's filter, applied again to the locations of each later sync; null while a list is shown. */
    private MPFilter mFilter;
    private String mShownBuildingId;
    /**
     * Integer.MAX_VALUE means no floor has been reported yet, so the first real floor always
     * reaches the listeners.
     */
    private int mShownFloorIndex = Integer.MAX_VALUE;

    private MapControl(MPIMapConfig config, OnMapReadyListener listener) {
        mConfig = config;
        mMapProvider = config.mMapProvider;
        mReadyListener = listener;
        mSelectionState = new MapSelectionState(this);
        mPositionIndicator = new PositionIndicator(config);
        mHandle = new MapControlHandleImpl(this);
        // Needs mHandle, so it must follow it.
        mFloorController = new FloorSelectorController(mHandle, config.mInitialFloorIndex);
        // The render controller calls initialize() while it is being made, so mSelectionState and
        // mHandle must be set before this line. mRenderController itself is still null then.
        mRenderController = new MapRenderController(mHandle, mCallbacks, mFloors);
        mRenderController.setContainerView(config.mMapView);
        mRenderController.clusterIconAdapter = config.mClusterIconAdapter;
        // Keeps the render controller in step with each later location update.
        QuadaRix.getInternal().addLocationsUpdatedListener(mRenderController.locationsListener);
        if (config.mFloorSelector != null) {
            // The app's own selector; without one the default selector is added at setup.
            mFloorController.attachSelector(config.mFloorSelector, (ViewGroup) config.mMapView);
            // Goes through selectFloor so a floor picked in the selector also reaches the floor
            // listeners.
            mFloorController.setListener(floor -> selectFloor(floor.getFloorIndex()));
        }
    }

    /**
     * Creates the map control on the config's map and shows the solution on it once the SDK has
     * loaded; call on the main thread. The listener is told once, when the control is set up or
     * the SDK's load failed.
     */
    @NonNull
    public static MapControl create(@NonNull MPIMapConfig config, @Nullable OnMapReadyListener listener) {
        Checks.ensureMainThread();
        MapControl mapControl = new MapControl(config, listener);
        QuadaRixState state = QuadaRix.getInternal().getState();
        // The SDK finished loading before this control existed, so no state change will arrive for
        // it. The result is passed on now. Otherwise the listener set in initialize delivers it.
        if (isFinal(state)) {
            // Only READY is success; the other final states pass the SDK's error.
            mapControl.mCallbacks.onSdkState(state == QuadaRixState.READY ? null : QuadaRix.getInternal().getError());
        }
        return mapControl;
    }

    private static boolean isFinal(QuadaRixState state) {
        // States where a load has ended, with or without data.
        return state == QuadaRixState.READY || state == QuadaRixState.DATA_SYNCHRONIZATION_ERROR
                || state == QuadaRixState.NO_DATA_SYNCHRONIZED;
    }

    @Nullable
    public Context getContext() {
        return mConfig.mContext;
    }

    @Nullable
    public MPIMapProvider getMapProvider() {
        return mMapProvider;
    }

    /** Shows the floor of the current building and tells the floor listeners. */
    public void selectFloor(int floorIndex) {
        mFloorController.setFloorIndex(floorIndex);
        // Listeners fire only if the floor or building changed; the map is redrawn either way.
        onFloorShown();
    }

    /** The index of the floor shown, or Integer.MAX_VALUE before one is. */
    public int getCurrentFloorIndex() {
        return mSelectionState.getFloorIndex();
    }

    @Nullable
    public MPVenue getCurrentVenue() {
        return mSelectionState.getVenue();
    }

    @Nullable
    public MPBuilding getCurrentBuilding() {
        return mSelectionState.getBuilding();
    }

    /** Shows only the locations the filter keeps and moves the camera to them. */
    public void setFilter(@NonNull MPFilter filter, @Nullable MPSuccessListener listener) {
        // Kept so onSdkState runs the filter again on fresh data.
        mFilter = filter;
        mRenderController.loadLocations(filter, true, false, CAMERA_DURATION_MS, false, listener, true, null);
    }

    /** Shows only these locations and moves the camera to them. */
    public void setFilter(@NonNull List<MPLocation> locations, @Nullable MPSuccessListener listener) {
        // A fixed list cannot be re-run on new data, so the filter is dropped. The list is copied,
        // so later changes by the caller do not reach the map.
        mFilter = null;
        mRenderController.applyFilter(new ArrayList<>(locations), true, locations.size() == 1, CAMERA_DURATION_MS,
                listener, true, null);
    }

    /** Shows all locations again. */
    public void clearFilter() {
        // An empty filter, stored so that later syncs reload all locations.
        mFilter = new MPFilter.Builder().build();
        mRenderController.loadLocations(mFilter, false, false, 0, true, null, false, null);
    }

    /** Shows these locations as well as the filtered ones, in place of those shown before. */
    public void showLocations(@NonNull List<MPLocation> locations, boolean animate) {
        mRenderController.showLocations(locations, animate, CAMERA_DURATION_MS, true, null);
        mRenderController.refreshIfReady();
    }

    /** Stops showing the locations of {@link #showLocations}. */
    public void clearLocations() {
        mRenderController.clearLocations();
    }

    public void setOnLocationSelectedListener(@Nullable OnLocationSelectedListener listener) {
        mListeners.mLocationSelectedListener = listener;
    }

    public void setOnMapClickListener(@Nullable MPOnMapClickListener listener) {
        mListeners.mMapClickListener = listener;
    }

    public void setOnVenueFoundAtCameraTargetListener(@Nullable OnVenueFoundAtCameraTargetListener listener) {
        mListeners.mVenueFoundListener = listener;
    }

    public void setOnBuildingFoundAtCameraTargetListener(@Nullable OnBuildingFoundAtCameraTargetListener listener) {
        mListeners.mBuildingFoundListener = listener;
    }

    public void addOnFloorUpdateListener(@NonNull OnFloorUpdateListener listener) {
        mFloorUpdateListeners.add(listener);
    }

    /** Stops rendering and listening; the control is not used after this. */
    public void destroy() {
        // Unhooked first so no map click or camera event reaches a destroyed control.
        mMapProvider.setOnMapClickListener(null);
        mMapProvider.setOnCameraEventListener(null);
        mFloorController.detachSelector();
        mRenderController.destroy();
        // Cleared so a late SDK result never reaches the app after destroy.
        mReadyListener = null;
    }

    boolean isFloorSelectorHidden() {
        return !mConfig.mShowFloorSelector;
    }

    MPSelectionMode getFloorSelectionMode() {
        return mConfig.mFloorSelectionMode;
    }

    ListenerRegistry getListenerRegistry() {
        return mListeners;
    }

    PositionIndicator getPositionIndicator() {
        return mPositionIndicator;
    }

    MapControlFloors getFloorManager() {
        return mFloors;
    }

    MapState getMapState() {
        return mMapState;
    }

    /** Tells the floor listeners when the building or floor shown has changed, and redraws. */
    private void onFloorShown() {
        MPBuilding building = mSelectionState.getBuilding();
        String buildingId = building != null ? building.getId() : null;
        int floorIndex = mSelectionState.getFloorIndex();
        // Compared with the last values told, so repeated calls notify once. Objects.equals covers
        // having no building.
        if (floorIndex != mShownFloorIndex || !Objects.equals(buildingId, mShownBuildingId)) {
            mShownFloorIndex = floorIndex;
            mShownBuildingId = buildingId;
            // Copy-on-write list, so a listener may add listeners during this loop without an
            // exception.
            for (OnFloorUpdateListener listener : mFloorUpdateListeners) {
                listener.onFloorUpdate(buildingId, floorIndex);
            }
        }
        mRenderController.refreshIfReady();
    }

    /** The venue at the camera target (or the one selected): it and its building become current. */
    private void onVenueFound(@Nullable MPVenue venue) {
        mSelectionState.setVenue(venue);
        MPBuilding building = null;
        MPBuildingCollection buildings = QuadaRix.getBuildings();
        MPCameraPosition camera = mSelectionState.getCameraState().getCameraPosition();
        if (venue != null && buildings != null && camera != null) {
            // The building is one of this venue's whose outline holds the camera target; if
            // several do, the last in the list wins. It stays null with no venue, no buildings
            // loaded or no camera position.
            for (MPBuilding candidate : buildings.buildings) {
                if (venue.getId().equals(candidate.getVenueId()) && candidate.getGeometry() != null
                        && candidate.getGeometry().isInside(camera.getTarget())) {
                    building = candidate;
                }
            }
        }
        // Set even when null, so leaving a building clears it.
        mSelectionState.setBuilding(building);
        mFloors.updateFloors();
    }

    private void onMapClick(MPLatLng latLng) {
        // The location list is copied, so later selection changes do not alter what this tap is
        // checked against.
        new LocationTapHandler(latLng, mMapProvider.getCameraOperator().getProjection(), this::onLocationTapped,
                getContext(), mSelectionState.getFloorIndex(), new ArrayList<>(mSelectionState.getLocations()),
                mListeners.mMapClickListener).run();
    }

    private void onLocationTapped(MPLocation location) {
        // Selected before the info window and the app listener so both see the new selection.
        mSelectionState.setSelectedLocation(location);
        if (mConfig.mShowInfoWindowOnLocationClicked) {
            mRenderController.showLocationInfo();
        }
        if (mListeners.mLocationSelectedListener != null) {
            mListeners.mLocationSelectedListener.onLocationSelected(location);
        }
        mRenderController.refreshIfReady();
    }

    /** The app's listeners. */
    static final class ListenerRegistry {
        private OnLocationSelectedListener mLocationSelectedListener;
        private MPOnMapClickListener mMapClickListener;
        private OnVenueFoundAtCameraTargetListener mVenueFoundListener;
        private OnBuildingFoundAtCameraTargetListener mBuildingFoundListener;

        OnVenueFoundAtCameraTargetListener getVenueFoundAtCameraTargetListener() {
            return mVenueFoundListener;
        }

        OnBuildingFoundAtCameraTargetListener getBuildingFoundAtCameraTargetListener() {
            return mBuildingFoundListener;
        }
    }

    /** Whether the watermark shows, and the map's padding, which the watermark keeps clear of. */
    static final class MapState {
        /**
         * volatile, so a read on any thread sees the latest write.
         */
        private volatile boolean mWatermarkEnabled;
        /**
         * Never replaced, so the padding stays zero here.
         */
        private final MapBoundsInfo mBoundsInfo = new MapBoundsInfo(0, 0, 0, 0);

        void setWatermarkEnabled(boolean enabled) {
            mWatermarkEnabled = enabled;
        }

        boolean isWatermarkEnabled() {
            return mWatermarkEnabled;
        }

        MapBoundsInfo getBoundsInfo() {
            return mBoundsInfo;
        }
    }

    /** What the render controller and floor controller reach of the control. */
    static final class MapControlHandleImpl implements MapControlHandle {
        final MapControl mapControl;

        MapControlHandleImpl(MapControl mapControl) {
            this.mapControl = mapControl;
        }

        MapSelectionState getSelectionState() {
            return mapControl.mSelectionState;
        }

        @Nullable
        MPFloorSelectorInterface getFloorSelector() {
            return mapControl.mFloorController.getSelector();
        }

        MapState getMapState() {
            return mapControl.mMapState;
        }
    }

    /** What the render controller tells the control. */
    final class MapControlCallbacksImpl implements MapControlCallbacks {
        /**
         * Held in a field, so getFloorSelectedListener always returns the same instance.
         */
        private final OnFloorSelectedListener mFloorSelectedListener = MapControl.this::selectFloor;

        /**
         * Joins the control to the map, the SDK and its own parts; called by the render
         * controller as it is made.
         */
        void initialize() {
            mSelectionState.getCameraState().setMapProvider(mMapProvider);
            mSelectionState.setVenueListener(new DefaultVenueSelector(MapControl.this));
            MPViewModel.sLabelTextSize = mConfig.mLabelTextSize;
            MPViewModel.sLabelColor = mConfig.mLabelColor;
            mMapProvider.setOnMapClickListener(MapControl.this::onMapClick);
            // A lambda, not a method reference: this runs before mRenderController is assigned,
            // and the lambda reads the field only when an event comes.
            mMapProvider.setOnCameraEventListener(event -> mRenderController.onCameraEvent(event));
            // The state may change off the main thread; runOnMainThread runs inline when it can.
            QuadaRix.getInternal().addOnInternalStateChangedListener(state -> {
                if (isFinal(state)) {
                    // The error is read at the state change, not later on the main thread.
                    MIError error = state == QuadaRixState.READY ? null : QuadaRix.getInternal().getError();
                    MainThreadExecutor.runOnMainThread(() -> onSdkState(error));
                }
            });
        }

        /** The first final state of the SDK sets the control up or fails it; later syncs re-render. */
        void onSdkState(@Nullable MIError error) {
            // Set up already, so this final state comes from a later sync. Errors then leave the
            // map as it is.
            if (mRenderController.isStateActive()) {
                // Runs the app's filter again on the new data. A shown list, where mFilter is
                // null, is only redrawn.
                if (error == null && mFilter != null) {
                    mRenderController.loadLocations(mFilter, false, false, 0, false, null, false, null);
                } else if (error == null) {
                    mRenderController.refreshIfReady();
                }
                return;
            }
            mRenderController.onSetupComplete(error);
            // A failed setup tells the app here.
            if (error != null) notifySetupComplete(error);
        }

        /** Set up: all locations are shown and the app is told, once. */
        void notifySetupComplete(@Nullable MIError error) {
            if (error == null) {
                // A successful setup starts with all locations shown.
                clearFilter();
            }
            // Read and cleared before the call, so the app is told at most once even if the
            // callback runs this again.
            OnMapReadyListener listener = mReadyListener;
            mReadyListener = null;
            if (listener != null) {
                listener.onMapReady(error);
            }
        }

        OnFloorSelectedListener getFloorSelectedListener() {
            return mFloorSelectedListener;
        }
    }

    /** The floors part: the floor controller and the venue and building under the camera. */
    final class MapControlFloors implements MapControlAdapter {
        private final OnVenueFoundAtCameraTargetListener mVenueFoundListener = MapControl.this::onVenueFound;

        FloorSelectorController getFloorController() {
            return mFloorController;
        }

        /** Gives the floor controller the current building and its floors, and shows the floor. */
        void updateFloors() {
            MPBuilding building = mSelectionState.getBuilding();
            // The building goes in before its floor list, and the floor is shown last, so
            // listeners see the new building's floors.
            mFloorController.setBuilding(building);
            mFloorController.updateFloorList(building);
            onFloorShown();
        }

        OnVenueFoundAtCameraTargetListener getVenueFoundListener() {
            return mVenueFoundListener;
        }
    }
}
