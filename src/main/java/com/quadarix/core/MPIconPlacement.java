package com.quadarix.core;

/**
 * Where a location's icon is drawn relative to its anchor point.
 */
public enum MPIconPlacement {
    /**
     * A display rule leaves placement null while unset, rather than defaulting to CENTER.
     */
    CENTER,
    ABOVE,
    BELOW,
    LEFT,
    RIGHT
}
