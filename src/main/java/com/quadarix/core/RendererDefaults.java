package com.quadarix.core;

/**
 * What the renderer uses where the solution sets nothing.
 */
final class RendererDefaults {
    /** The fill and outline of the selected location. */
    static final String HIGHLIGHT_COLOR = "#3071D9";

    /**
     * Only constants live here, so nothing may create an instance.
     */
    private RendererDefaults() {
    }
}
