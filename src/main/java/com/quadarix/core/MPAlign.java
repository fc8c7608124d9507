package com.quadarix.core;

/**
 * Where an icon piece sits around the centre icon.
 */
public enum MPAlign {
    /**
     * After CENTER, the places run counter-clockwise from the right side.
     */
    CENTER,
    CENTER_RIGHT,
    RIGHT_TOP,
    CENTER_TOP,
    LEFT_TOP,
    CENTER_LEFT,
    LEFT_BOTTOM,
    CENTER_BOTTOM,
    RIGHT_BOTTOM
}
