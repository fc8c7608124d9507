package com.quadarix.core;

/**
 * Where a label is drawn relative to its icon.
 */
public enum MPLabelPosition {
    /**
     * Gson reads and writes these by constant name, as none has a SerializedName.
     */
    BOTTOM,
    TOP,
    LEFT,
    RIGHT
}
