/*
 * Bundles the projection and the rendering switches for a render task into one object whose fields
 * are final. The nested builder collects values through chained setters, and build() copies them
 * in. The boxed fields tiltScale, zoomScale, walls2DEnabled and extrusions3DEnabled stay null
 * unless set, while the primitive flags default to false.
 */
package com.quadarix.core;

/**
 * What a render task draws with: the map's projection and the solution's rendering settings.
 */
final class MPMapRendererConfig {
    final MPIProjection projection;
    final MPDisplayRule selectionHighlightRule;
    /**
     * Holds RendererDefaults.HIGHLIGHT_COLOR when the builder's setter is never called. Calling
     * the setter with null stores null, not the default.
     */
    final String highlightColor;
    final boolean showLabels;
    final Double tiltScale;
    final Double zoomScale;
    final Boolean walls2DEnabled;
    final boolean walls3DEnabled;
    final Boolean extrusions3DEnabled;

    /**
     * Copies the builder's values when built, so reusing the builder later does not change configs
     * already made. Referenced objects such as the projection are shared, not copied.
     */
    private MPMapRendererConfig(MapRendererConfigBuilder builder) {
        projection = builder.projection;
        selectionHighlightRule = builder.selectionHighlightRule;
        highlightColor = builder.highlightColor;
        showLabels = builder.showLabels;
        tiltScale = builder.tiltScale;
        zoomScale = builder.zoomScale;
        walls2DEnabled = builder.walls2DEnabled;
        walls3DEnabled = builder.walls3DEnabled;
        extrusions3DEnabled = builder.extrusions3DEnabled;
    }

    static final class MapRendererConfigBuilder {
        private MPIProjection projection;
        private MPDisplayRule selectionHighlightRule;
        /**
         * The only builder field given a default: every other reference starts null and every
         * boolean false.
         */
        private String highlightColor = RendererDefaults.HIGHLIGHT_COLOR;
        private boolean showLabels;
        private Double tiltScale;
        private Double zoomScale;
        private Boolean walls2DEnabled;
        private boolean walls3DEnabled;
        private Boolean extrusions3DEnabled;

        MapRendererConfigBuilder setProjection(MPIProjection projection) {
            this.projection = projection;
            return this;
        }

        MapRendererConfigBuilder setSelectionHighlightRule(MPDisplayRule rule) {
            selectionHighlightRule = rule;
            return this;
        }

        MapRendererConfigBuilder setHighlightColor(String color) {
            highlightColor = color;
            return this;
        }

        MapRendererConfigBuilder setShowLabels(boolean showLabels) {
            this.showLabels = showLabels;
            return this;
        }

        MapRendererConfigBuilder setTiltScale(Double tiltScale) {
            this.tiltScale = tiltScale;
            return this;
        }

        MapRendererConfigBuilder setZoomScale(Double zoomScale) {
            this.zoomScale = zoomScale;
            return this;
        }

        /**
         * Accepts null and stores it as is rather than turning it into false.
         */
        MapRendererConfigBuilder setWalls2DEnabled(Boolean enabled) {
            walls2DEnabled = enabled;
            return this;
        }

        MapRendererConfigBuilder setWalls3DEnabled(boolean enabled) {
            walls3DEnabled = enabled;
            return this;
        }

        MapRendererConfigBuilder setExtrusions3DEnabled(Boolean enabled) {
            extrusions3DEnabled = enabled;
            return this;
        }

        MPMapRendererConfig build() {
            return new MPMapRendererConfig(this);
        }
    }
}
