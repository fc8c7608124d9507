package com.quadarix.core;

/**
 * AUTOMATIC: the map picks the floor (and building) from what the camera looks at; MANUAL: only
 * the app and the user do.
 */
public enum MPSelectionMode {
    AUTOMATIC,
    /**
     * Camera moves never change the floor or building.
     */
    MANUAL
}
