package com.quadarix.core;

/**
 * The solution-wide display rules that belong to no location type.
 */
public enum MPSolutionDisplayRule {
    /**
     * Keyed by these constants, not by location type names.
     */
    SELECTION_HIGHLIGHT,
    POSITION_INDICATOR
}
