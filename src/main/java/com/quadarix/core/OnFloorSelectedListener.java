package com.quadarix.core;

/**
 * Hears the index of the floor the user picks in the floor selector.
 */
interface OnFloorSelectedListener {
    /**
     * Called on each pick, with the index of the floor picked.
     */
    void onFloorSelected(int floorIndex);
}
