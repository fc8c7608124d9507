/*
 * Keeps a floor selector view, the map's selection state and a floor listener in step with the
 * current building and floor index. currentFloorIndex is the shared value: setFloorIndex, selector
 * picks and building changes write it, and each write is mirrored into the map control's selection
 * state. setBuilding refreshes the list and picks a floor only when the building id changes, and
 * how the floor is picked depends on the map's floor selection mode. The selector shows only while
 * attached, unlocked and with a building set; mapControl must be a
 * MapControl.MapControlHandleImpl, as it is cast to that type throughout.
 */
package com.quadarix.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;
import java.util.Map;

final class FloorSelectorController {
    private MPFloorSelectorInterface floorSelector;
    private final MapControlHandle mapControl;
    private boolean locked = false;
    MPBuilding building;
    FloorListener listener;
    /**
     * Integer.MAX_VALUE stands for no floor chosen yet.
     */
    int currentFloorIndex;

    private final OnFloorSelectionChangedListener floorChangedListener = new OnFloorSelectionChangedListener() {
        @Override
        public void onFloorSelectionChanged(MPFloor mpFloor) {
            // A selector pick is ignored entirely, index included, while no listener is set;
            // detachSelector clears the listener.
            if (listener != null) {
                currentFloorIndex = mpFloor.getFloorIndex();
                if (mapControl != null) {
                    ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().setFloorIndex(currentFloorIndex);
                }

                listener.onFloorSelected(mpFloor);
            }
        }
    };

    /**
     * In AUTOMATIC mode the current index is kept if the building has that floor, else its default
     * floor, else the floor whose index is nearest: with floors 0, 2 and 5 and index 4, distances
     * 4, 2 and 1 pick floor 5. Other modes take only an exact match.
     */
    private void selectFloor(MPBuilding building) {
        int index = currentFloorIndex;
        MPFloor floor = null;
        if (((MapControl.MapControlHandleImpl) mapControl).mapControl.getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {
            if (building != null) {
                if (building.hasFloorIndex(index)) {
                    floor = building.getFloorByIndex(index);
                } else {
                    int defFloor = building.getDefaultFloorIndex();
                    // Integer.MAX_VALUE from getDefaultFloorIndex is treated as no default floor.
                    if (defFloor != Integer.MAX_VALUE) {
                        floor = building.getDefaultFloor();
                    } else {
                        // Ties keep the first entry met, since only a strictly smaller distance
                        // replaces it.
                        int diff = Integer.MAX_VALUE;

                        // Pick the floor closest to the current floor index
                        for (Map.Entry<Integer, MPFloor> entry : building.getFloorsByIndex().entrySet()) {
                            int v = Math.abs(entry.getKey() - index);
                            if (v < diff) {
                                diff = v;
                                floor = entry.getValue();
                            }
                        }
                    }
                }
            }
        } else {
            if (building != null && building.hasFloorIndex(currentFloorIndex)) {
                floor = building.getFloorByIndex(currentFloorIndex);
            }
        }

        if (floor != null) {
            currentFloorIndex = floor.getFloorIndex();
            if (floorSelector != null) {
                floorSelector.setSelectedFloor(floor);
            }
            if (((MapControl.MapControlHandleImpl) mapControl).getSelectionState() != null) {
                ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().setFloorIndex(currentFloorIndex);
            }
        } else if (building != null && floorSelector != null && ((MapControl.MapControlHandleImpl) mapControl).mapControl.getFloorSelectionMode() != MPSelectionMode.AUTOMATIC) {
            // Runs outside AUTOMATIC mode when the floor doesn't exist and a selector is attached.
            floorSelector.setSelectedFloorByZIndex(currentFloorIndex);
        }
    }

    /**
     * Without startFloor the index starts at Integer.MAX_VALUE and is written to the selection
     * state when one exists.
     */
    FloorSelectorController(MapControlHandle mapControl, Integer startFloor) {
        if (startFloor != null) {
            currentFloorIndex = startFloor;
        } else {
            // There is no default floor specified, so we must wait for one to be set
            currentFloorIndex = Integer.MAX_VALUE;
        }

        building = null;
        this.mapControl = mapControl;
        if (mapControl != null) {
            if (((MapControl.MapControlHandleImpl) mapControl).getSelectionState() != null) {
                ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().setFloorIndex(currentFloorIndex);
            }
        }
    }

    /**
     * The selector starts at the selection state's index, which must exist here, receives the
     * change listener and is filled from the current building; only in AUTOMATIC mode is a floor
     * picked at once. A null selector just clears the field.
     */
    void attachSelector(MPFloorSelectorInterface floorSelector, ViewGroup insertInto) {
        this.floorSelector = floorSelector;
        if (this.floorSelector == null)
            return;

        if (insertInto != null) {
            View view = this.floorSelector.getView();
            if (view != null) {
                insertInto.addView(view);
            }
        }

        floorSelector.setSelectedFloorByZIndex(((MapControl.MapControlHandleImpl) mapControl).getSelectionState().getFloorIndex());
        floorSelector.setOnFloorSelectionChangedListener(floorChangedListener);
        updateFloorList(building);

        if (((MapControl.MapControlHandleImpl) mapControl).mapControl.getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {
            selectFloor(building);
        }
    }

    MPFloorSelectorInterface getSelector() {
        return floorSelector;
    }

    /**
     * Only the default selector's view is taken out of its parent. The floor listener is cleared
     * as well, so a later attach needs setListener again.
     */
    void detachSelector() {
        if (floorSelector != null) {
            floorSelector.setOnFloorSelectionChangedListener(null);

            if (floorSelector instanceof MPDefaultFloorSelector) {
                View v = floorSelector.getView();
                if (v != null) {
                    ViewParent p = v.getParent();
                    if (p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(v);
                    }
                }
            }

            floorSelector = null;
            setListener(null);
        }
    }

    void setUserFloor(int floorIndex) {
        if (floorSelector != null) {
            floorSelector.setUserPositionFloor(floorIndex);
        }
    }

    /**
     * A building without floors is passed as a null list, the same as no building; visibility then
     * follows isSelectorActive.
     */
    void updateFloorList(MPBuilding building) {
        if (floorSelector == null) {
            return;
        }

        if (building != null && !building.getFloors().isEmpty()) {
            List<MPFloor> floors = building.getFloors();
            floorSelector.setList(floors);
        } else {
            floorSelector.setList(null);
        }

        floorSelector.show(isSelectorActive(), true);
    }

    void setListener(FloorListener listener) {
        if (listener == null) {
            this.listener = null;
        } else {
            this.listener = listener;
        }
    }

    /**
     * Ids compare case-insensitively with null read as the empty string, so setting the same
     * building again only updates the field, while a switch to or from null refreshes the list and
     * floor.
     */
    void setBuilding(MPBuilding building) {
        String newId = (building != null) ? building.getId() : "";
        String oldId = (this.building != null) ? this.building.getId() : "";

        this.building = building;

        if (!newId.equalsIgnoreCase(oldId)) {
            updateFloorList(building);
            selectFloor(building);
        }
    }

    void onZoomChanged(float zoom) {
        if (isSelectorActive()) {
            floorSelector.zoomLevelChanged(zoom);
        }
    }

    void setFloorIndex(int floorIndex) {
        currentFloorIndex = floorIndex;

        // The selector follows this change only when active and its auto floor change is on; the
        // selection state is updated either way.
        if (floorSelector != null && isSelectorActive() && floorSelector.isAutoFloorChangeEnabled()) {
            floorSelector.setSelectedFloorByZIndex(currentFloorIndex);
        }
        if (((MapControl.MapControlHandleImpl) mapControl).getSelectionState() != null) {
            ((MapControl.MapControlHandleImpl) mapControl).getSelectionState().setFloorIndex(currentFloorIndex);
        }
    }

    private boolean isSelectorActive() {
        return !locked && floorSelector != null && building != null;
    }

    /**
     * Locking hides an attached selector; unlocking shows it again only when a building is set.
     */
    void setLocked(boolean locked) {
        this.locked = locked;
        if (isSelectorActive()) {
            floorSelector.show(true, true);
        } else if (floorSelector != null) {
            floorSelector.show(false, false);
        }
    }

    boolean isLocked() {
        return locked;
    }
}
