package com.quadarix.core;

import java.util.List;

/**
 * A solution's settings: its map config and which derived layers and branding it shows. A flag
 * missing from the backend's answer is null and counts as off.
 */
public class MPSolution {
    /**
     * Boxed so that a flag the backend leaves out stays null; callers read null as off.
     */
    private Boolean walls2D;
    private Boolean walls3D;
    private Boolean extrusions3D;
    /**
     * Primitive, so a missing value is false and the watermark stays shown.
     */
    private boolean watermarkDisabled;
    private Config config;
    private List<MPImmutableDisplayRule> typeDisplayRules;

    public Config getConfig() {
        return config;
    }

    /**
     * Null when the backend gave no value; treat as off.
     */
    public Boolean is2DWallsEnabled() {
        return walls2D;
    }

    public Boolean is3DWallsEnabled() {
        return walls3D;
    }

    public Boolean is3DExtrusionsEnabled() {
        return extrusions3D;
    }

    public boolean isWatermarkDisabled() {
        return watermarkDisabled;
    }

    /** The display rule of each location type; a rule's id is the type's name. */
    List<MPImmutableDisplayRule> getTypeDisplayRules() {
        return typeDisplayRules;
    }

    public static class Config {
        private String highlightColor;
        private Boolean showLabels;
        private Settings3D settings3D;
        /**
         * Boxed like the flags: null when the config sends no limit.
         */
        private Double automatedZoomLimit;

        public String getHighlightColor() {
            return highlightColor;
        }

        public Boolean getShowLabels() {
            return showLabels;
        }

        public Settings3D getSettings3D() {
            return settings3D;
        }

        public Double getAutomatedZoomLimit() {
            return automatedZoomLimit;
        }
    }

    public static class Settings3D {
        private Double tiltScale;
        private Double zoomScale;

        public Double getTiltScale() {
            return tiltScale;
        }

        public Double getZoomScale() {
            return zoomScale;
        }
    }
}
