package com.quadarix.core;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A floor picker shown over the map: it lists a building's floors, marks the selected one and
 * tells its listener which floor the user picks.
 */
public interface MPFloorSelectorInterface {
    @Nullable
    View getView();

    void setOnFloorSelectionChangedListener(@Nullable OnFloorSelectionChangedListener listener);

    /** The floors to list; null for none. */
    void setList(@Nullable List<MPFloor> floors);

    /**
     * The first flag shows or hides the selector; the second sets whether that change is animated.
     */
    void show(boolean show, boolean animated);

    void setSelectedFloor(MPFloor floor);

    /**
     * Selects by the index MPFloor.getFloorIndex returns, without needing an MPFloor object.
     */
    void setSelectedFloorByZIndex(int floorIndex);

    void zoomLevelChanged(float zoom);

    /** Whether the map may change the selected floor by itself. */
    boolean isAutoFloorChangeEnabled();

    /** The floor the user's position is on. */
    void setUserPositionFloor(int floorIndex);
}
