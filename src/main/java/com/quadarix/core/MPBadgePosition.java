package com.quadarix.core;

/**
 * The corner of the icon a badge is drawn on.
 */
public enum MPBadgePosition {
    /**
     * The names are lower camel case, and valueOf needs that exact case.
     */
    topLeft,
    topRight,
    bottomLeft,
    bottomRight
}
