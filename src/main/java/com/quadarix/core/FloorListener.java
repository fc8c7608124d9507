package com.quadarix.core;

/**
 * Hears the floor the user picks in the floor selector.
 */
interface FloorListener {
    /**
     * Called with the floor that was picked in the selector.
     */
    void onFloorSelected(MPFloor floor);
}
