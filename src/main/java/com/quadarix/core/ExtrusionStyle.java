package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class ExtrusionStyle {

    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("color")
    private String color;

    @SerializedName("height")
    private Float height;

    @SerializedName("zoomFrom")
    private Float zoomFrom;

    @SerializedName("zoomTo")
    private Float zoomTo;

    @SerializedName("lightnessFactor")
    private Float lightnessFactor;

    /**
     * Gson uses this constructor, so fields missing from the JSON stay null rather than taking the
     * values from createDefault.
     */
    ExtrusionStyle() {
       // Empty no-argument constructor to be used when parsing json.
    }

    /**
     * Gets default.
     *
     * @return the default
     */
    static ExtrusionStyle createDefault() {
        ExtrusionStyle instance = new ExtrusionStyle();
        instance.visible = true;
        // Defaults: visible, 2 units high, shown from zoom 16 up to 999, which in practice means
        // no upper limit.
        instance.color = "#707a89";
        instance.height = 2f;
        instance.zoomFrom = 16f;
        instance.zoomTo = 999f;
        instance.lightnessFactor = 0f;
        return instance;
    }

    /**
     * Gets color.
     *
     * @return the color
     */
    String getColor() {
        return color;
    }

    /**
     * Gets height.
     *
     * @return the height
     */
    Float getHeight() {
        return height;
    }

    /**
     * Gets lightness factor.
     *
     * @return the lightness factor
     */
    Float getLightnessFactor() {
        return lightnessFactor;
    }

    /**
     * Gets zoom from.
     *
     * @return the zoom from
     */
    Float getZoomFrom() {
        return zoomFrom;
    }

    /**
     * Gets zoom to.
     *
     * @return the zoom to
     */
    Float getZoomTo() {
        return zoomTo;
    }

    /**
     * Is visible boolean.
     *
     * @return the boolean
     */
    Boolean isVisible() {
        return visible;
    }

    /**
     * Takes every value as given, with no null checks or defaults.
     */
    ExtrusionStyle(Boolean visible, String color, Float height, Float zoomFrom, Float zoomTo, Float lightnessFactor) {
        this.visible = visible;
        this.color = color;
        this.height = height;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.lightnessFactor = lightnessFactor;
    }

    static class Builder {

        /**
         * The visible flag.
         */
        private Boolean visible;

        /**
         * The color.
         */
        private String color;

        /**
         * The height.
         */
        private Float height;

        /**
         * The zoom from.
         */
        private Float zoomFrom;

        /**
         * The zoom to.
         */
        private Float zoomTo;

        /**
         * The lightness factor.
         */
        private Float lightnessFactor;

        /**
         * Instantiates a new Builder.
         */
        Builder() {}

        /**
         * Instantiates a new Builder.
         *
         * @param style the style that specifies the default values.
         */
        Builder(ExtrusionStyle style) {
            // Copies every field, nulls included, so a style parsed from JSON can bring in null
            // values.
            this.visible = style.isVisible();
            this.color = style.getColor();
            this.height = style.getHeight();
            this.zoomFrom = style.getZoomFrom();
            this.zoomTo = style.getZoomTo();
            this.lightnessFactor = style.getLightnessFactor();
        }

        /**
         * Sets visible.
         *
         * @param visible the visible
         * @return this builder
         */
        Builder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Sets color.
         *
         * @param color the color
         * @return this builder
         */
        Builder setColor(String color) {
            this.color = color;
            return this;
        }

        /**
         * Sets height.
         *
         * @param height the height
         * @return this builder
         */
        Builder setHeight(Float height) {
            this.height = height;
            return this;
        }

        /**
         * Sets zoom from.
         *
         * @param zoomFrom the zoom from
         * @return this builder
         */
        Builder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        /**
         * Sets zoom to.
         *
         * @param zoomTo the zoom to
         * @return this builder
         */
        Builder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }

        /**
         * Sets lightness factor.
         *
         * @param lightnessFactor the lightness factor
         * @return this builder
         */
        Builder setLightnessFactor(Float lightnessFactor) {
            this.lightnessFactor = lightnessFactor;
            return this;
        }

        /**
         * Builds the extrusion style.
         *
         * @return the extrusion style
         */
        ExtrusionStyle build() {
            return new ExtrusionStyle(visible, color, height, zoomFrom, zoomTo, lightnessFactor);
        }


        /**
         * Merges copy into this builder: only non-null fields win. For example, copying {height:
         * 5} onto the defaults changes only the height to 5 and leaves the default color.
         */
        public void mergeFrom(ExtrusionStyle copy) {
            if (copy.visible != null) this.visible = copy.visible;
            if (copy.color != null) this.color = copy.color;
            if (copy.height != null) this.height = copy.height;
            if (copy.zoomFrom != null) this.zoomFrom = copy.zoomFrom;
            if (copy.zoomTo != null) this.zoomTo = copy.zoomTo;
            if (copy.lightnessFactor != null) this.lightnessFactor = copy.lightnessFactor;
        }
    }
}
