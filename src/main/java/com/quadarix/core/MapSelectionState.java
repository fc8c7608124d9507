/*
 * Keeps the map's current selection: venue, building, floor, selected location, the loaded
 * locations and the map entities, along with lock, pause and enabled flags. Setting a venue or
 * building can trigger automatic floor selection through MapControl, and a change of id notifies
 * listeners from MapControl's registry. Position results go to the floor controller and position
 * indicator on the main thread, but only once both MapControl and the owned CameraState have a map
 * provider.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MapSelectionState {

    private final CameraState cameraState;
    private final List<MPLocation> locations;
    /**
     * Entities are keyed by their id, so adding one whose id is already present replaces the old
     * entry.
     */
    private final HashMap<String, MapEntity> entities = new HashMap<>();
    private MPPositionResultInterface positionResult;
    private int previousFloorIndex;
    /**
     * Integer.MAX_VALUE marks that no floor has been set yet; setVenue and setBuilding check for
     * it before selecting a floor automatically.
     */
    private int currentFloorIndex = Integer.MAX_VALUE;

    private MPBuilding building;
    private MPVenue venue;
    
    private final MapControl mapControl;
    private MPLocation selectedLocation;
    private DefaultVenueSelector venueListener;
    private boolean floorLocked;
    private boolean enabled;
    private boolean paused;

    MapSelectionState(final MapControl mapControl) {
        this.mapControl = mapControl;
        this.locations = new ArrayList<>();
        this.previousFloorIndex = Integer.MAX_VALUE;
        this.currentFloorIndex = Integer.MAX_VALUE;
        this.cameraState = new CameraState(mapControl);
    }

    //<editor-fold defaultstate="collapsed" desc="Getter Methods">

    MPBuilding getBuilding() {
        return building;
    }

    int getFloorIndex() {
        return currentFloorIndex;
    }

    MPVenue getVenue() {
        return venue;
    }

    List<MPLocation> getLocations() {
        synchronized (this.locations) {
            // Returns a copy taken under the same lock that setLocations uses, so callers never
            // iterate the list while it is being replaced.
            return new ArrayList<>(locations);
        }
    }

    boolean isEnabled() {
        return this.enabled;
    }

    List<MPFeatureType> getHiddenFeatures() {
        // Delegates to the camera state's provider, so setMapProvider must have been called on
        // that camera state first.
        return this.cameraState.getMapProvider().getHiddenFeatures();
    }

    CameraState getCameraState() {
        return this.cameraState;
    }
    //</editor-fold>

    int getPreviousFloorIndex() {
        return this.previousFloorIndex;
    }

    MPLocation getSelectedLocation() {
        return selectedLocation;
    }

    boolean isFloorLocked() {
        return floorLocked;
    }

    DefaultVenueSelector getVenueListener() {
        return venueListener;
    }

    //<editor-fold defaultstate="collapsed" desc="Setter Methods">

    void clearEntities() {
        entities.clear();
    }

    void addEntity(MapEntity entity) {
        entities.put(entity.getId(), entity);
    }

    void setPositionResult(MPPositionResultInterface result) {
        positionResult = result;
        updatePosition(positionResult);
    }

    MapEntity getEntity(String id) {
        return entities.get(id);
    }

    void setVenueListener(DefaultVenueSelector listener) {
        venueListener = listener;
    }

    void setFloorLocked(boolean floorLocked) {
        this.floorLocked = floorLocked;
        // The position indicator is refreshed so it shows the new lock state.
        this.mapControl.getPositionIndicator().refresh();
    }

    void setFloorIndex(int floorIndex) {
        // The old value becomes the previous index; after the first call the previous index is
        // still Integer.MAX_VALUE.
        this.previousFloorIndex = this.currentFloorIndex;
        this.currentFloorIndex = floorIndex;
    }

    void setSelectedLocation(MPLocation location) {
        if (location != null) {
            selectedLocation = location;
            selectedLocation.updateSelection(true, false);
        } else {
            if (selectedLocation != null) {
                selectedLocation.updateSelection(false, false);
            }
            selectedLocation = null;
        }
    }

    boolean isPaused() {
        return this.paused;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    void setHiddenFeatures(List<MPFeatureType> list) {
        this.cameraState.getMapProvider().setHiddenFeatures(list);
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setVenue(MPVenue venue) {

        String newId = venue != null ? venue.getId() : "";
        String oldId = this.venue != null ? this.venue.getId() : "";

        // The venue listener is told only about non-null venues, and it runs before the field is
        // updated, so this.venue still holds the old venue during the callback.
        if (this.venueListener != null && venue != null) {
            this.venueListener.onVenueChanged(venue);
        }
        this.venue = venue;

        // A default floor is chosen only while no floor has ever been set and floor selection is
        // automatic; for example, with currentFloorIndex at Integer.MAX_VALUE and mode AUTOMATIC,
        // venue.getDefaultFloor() is selected.
        if (this.venue != null && this.currentFloorIndex == Integer.MAX_VALUE && this.mapControl.getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {
            this.mapControl.selectFloor(venue.getDefaultFloor());
        }

        // A null venue compares as an empty id, so moving from a venue to null fires the listener
        // with null, while going from null to null fires nothing.
        if (!newId.equals(oldId)) {
            OnVenueFoundAtCameraTargetListener listener = this.mapControl.getListenerRegistry().getVenueFoundAtCameraTargetListener();
            if (listener != null) {
                listener.onVenueFoundAtCameraTargetListener(venue);
            }
        }
    }

    void setBuilding(MPBuilding building) {

        String newId = building != null ? building.getId() : "";
        String oldId = this.building != null ? this.building.getId() : "";

        this.building = building;

        if (this.building != null && this.currentFloorIndex == Integer.MAX_VALUE && this.mapControl.getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {
            this.mapControl.selectFloor(building.getDefaultFloorIndex());
        }

        // Uses the same id rule as setVenue, so a change to null also fires the listener.
        if (!newId.equals(oldId)) {
            OnBuildingFoundAtCameraTargetListener listener = this.mapControl.getListenerRegistry().getBuildingFoundAtCameraTargetListener();
            if (listener != null) {
                listener.onBuildingFoundAtCameraTargetListener(building);
            }
        }
    }

    //</editor-fold>

    final void updatePosition(final MPPositionResultInterface positionResult) {
        // Both MapControl and this state's CameraState need a provider; otherwise the result is
        // dropped here, though setPositionResult has already stored it.
        if (mapControl.getMapProvider() == null) {
            return;
        }

        // Only update once a map provider is available
        if (this.cameraState.getMapProvider() == null) {
            return;
        }

        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasFloor = false;
                int floorIndex = Integer.MAX_VALUE;

                if (positionResult != null) {
                    if (positionResult.hasFloor()) {
                        hasFloor = true;
                        floorIndex = positionResult.getFloorIndex();
                    }
                }

                // When the result has no floor, or there is no result at all, the user floor is
                // set to 0.
                mapControl.getFloorManager().getFloorController().setUserFloor(hasFloor ? floorIndex : 0);

                mapControl.getPositionIndicator().setPositionResult(positionResult);

            }
        });
    }
    
    void setLocations(List<MPLocation> list) {
        // The clear and the addAll happen under one lock, so a concurrent getLocations sees either
        // the old contents or the new ones.
        synchronized(this.locations) {
            locations.clear();
            locations.addAll(list);
        }
    }
}
