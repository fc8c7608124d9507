/*
 * Describes a stroke-and-fill style with a zoom range and a visibility flag. Gson reads it from
 * JSON through the SerializedName keys, or the nested Builder assembles it. Every field is boxed,
 * so null means the value was not given. Builder.mergeFrom copies only non-null fields, which lets
 * a partial style be layered over a complete one such as defaults().
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class StyleSettings {

    /**
     * Returns a fully populated style: hidden, shown from zoom 18 up to 999, with stroke and fill
     * in the same colour, the fill at 0.2 opacity and no lightness change.
     */
    static StyleSettings defaults() {
        StyleSettings defaultStyling = new StyleSettings();
        defaultStyling.visible = Boolean.FALSE;
        defaultStyling.zoomFrom = 18F;
        defaultStyling.zoomTo = 999F;
        defaultStyling.strokeWidth = 2F;
        defaultStyling.strokeColor = "#3071D9";
        defaultStyling.strokeOpacity = 1F;
        defaultStyling.fillColor = "#3071D9";
        defaultStyling.fillOpacity = 0.2F;
        defaultStyling.lightnessFactor = 0F;

        return defaultStyling;
    }


    /**
     * Gson fills these private fields by their keys; the getters below give read-only access
     * within the package.
     */
    @SerializedName("visible")
    private Boolean visible;
    @SerializedName("zoomFrom")
    private Float zoomFrom;
    @SerializedName("zoomTo")
    private Float zoomTo;
    @SerializedName("strokeWidth")
    private Float strokeWidth;
    @SerializedName("strokeColor")
    private String strokeColor;
    @SerializedName("strokeOpacity")
    private Float strokeOpacity;
    @SerializedName("fillColor")
    private String fillColor;
    @SerializedName("fillOpacity")
    private Float fillOpacity;
    /**
     * The JSON key is spelled ligthnessFactor, so input must use that spelling for this field to
     * be read.
     */
    @SerializedName("ligthnessFactor")
    private Float lightnessFactor;

    Boolean getVisible() {
        return visible;
    }

    Float getZoomFrom() {
        return zoomFrom;
    }

    Float getZoomTo() {
        return zoomTo;
    }

    Float getStrokeWidth() { return strokeWidth; }

    String getStrokeColor() { return strokeColor; }

    Float getStrokeOpacity() { return strokeOpacity; }

    String getFillColor() {
        return fillColor;
    }

    Float getFillOpacity() {
        return fillOpacity;
    }

    Float getLightnessFactor() {
        return lightnessFactor;
    }

    // <editor-fold defaultstate="collapsed" desc="Util">
    StyleSettings() {
    }

    /**
     * Takes the values in field order, which is the order build() passes them in; swapping
     * arguments of the same type, such as zoomFrom and zoomTo, would still compile.
     */
    StyleSettings(Boolean visible, Float zoomFrom, Float zoomTo, Float strokeWidth, String strokeColor, Float strokeOpacity, String fillColor, Float fillOpacity, Float lightnessFactor) {
        this.visible = visible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.lightnessFactor = lightnessFactor;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Builder">

    static class Builder {

        private Boolean visible;
        private Float zoomFrom;
        private Float zoomTo;
        private Float strokeWidth;
        private String strokeColor;
        private Float strokeOpacity;
        private String fillColor;
        private Float fillOpacity;
        private Float lightnessFactor;

        /**
         * Overwrites only the fields that other has set and keeps the rest. For example, a builder
         * made from defaults() and merged with a style holding only fillOpacity 0.5 keeps every
         * default except fillOpacity. When several styles are merged in turn, the last non-null
         * value wins.
         */
        public void mergeFrom(StyleSettings other) {

            if (other.visible != null) this.visible = other.visible;
            if (other.zoomFrom != null) this.zoomFrom = other.zoomFrom;
            if (other.zoomTo != null) this.zoomTo = other.zoomTo;
            if (other.strokeWidth != null) this.strokeWidth = other.strokeWidth;
            if (other.strokeColor != null) this.strokeColor = other.strokeColor;
            if (other.strokeOpacity != null) this.strokeOpacity = other.strokeOpacity;
            if (other.fillColor != null) this.fillColor = other.fillColor;
            if (other.fillOpacity != null) this.fillOpacity = other.fillOpacity;
            if (other.lightnessFactor != null) this.lightnessFactor = other.lightnessFactor;

        }

        /**
         * Setters return the builder so calls can be chained.
         */
        Builder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        Builder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }

        /**
         * Starts with every field null.
         */
        Builder() {}

        /**
         * Copies every field, nulls included, so a sparse style gives a sparse builder.
         */
        Builder(StyleSettings styleSettings) {

            this.visible = styleSettings.getVisible();
            this.zoomFrom = styleSettings.getZoomFrom();
            this.zoomTo = styleSettings.getZoomTo();

            this.strokeWidth = styleSettings.getStrokeWidth();
            this.strokeColor = styleSettings.getStrokeColor();
            this.strokeOpacity = styleSettings.getStrokeOpacity();

            this.fillColor = styleSettings.getFillColor();
            this.fillOpacity = styleSettings.getFillOpacity();
            this.lightnessFactor = styleSettings.getLightnessFactor();
        }

        Builder setStrokeColor(String strokeColor){
            this.strokeColor = strokeColor;
            return this;
        }

        Builder setStrokeOpacity(Float strokeOpacity){
            this.strokeOpacity = strokeOpacity;
            return this;
        }

        Builder setStrokeWidth(Float strokeWidth){
            this.strokeWidth = strokeWidth;
            return this;
        }

        Builder setLightnessFactor(Float lightnessFactor) {
            this.lightnessFactor = lightnessFactor;
            return this;
        }

        Builder setVisible(Boolean visible){
            this.visible = visible;
            return this;
        }

        Builder setFillColor(String fillColor){
            this.fillColor = fillColor;
            return this;
        }

        Builder setFillOpacity(Float fillOpacity){
            this.fillOpacity = fillOpacity;
            return this;
        }

        /**
         * Creates a new StyleSettings from the current values; later changes to the builder do not
         * affect it.
         */
        StyleSettings build() {
            return new StyleSettings(this.visible, this.zoomFrom, this.zoomTo, this.strokeWidth, this.strokeColor, this.strokeOpacity, this.fillColor, this.fillOpacity, this.lightnessFactor);
        }
    }
// </editor-fold>
}
