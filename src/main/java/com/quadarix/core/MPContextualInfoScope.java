package com.quadarix.core;

/**
 * What a leg's end marker takes from the location nearest the leg's end: its icon, its name or
 * both.
 */
public enum MPContextualInfoScope {
    /**
     * ICON_NAME is the builder's default scope.
     */
    ICON,
    NAME,
    ICON_NAME
}
