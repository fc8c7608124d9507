/*
 * Holds a display rule's flat-image settings; Gson fills them by their serialized names. Reading
 * is through getters only, and any change goes through Builder. Builder copies a base rule,
 * overlays values with mergeFrom or the setters, and build returns a further copy. As a result,
 * neither the base nor an already built rule changes afterwards.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The 2D model part of a display rule: an image laid flat on the floor, sized in metres and
 * turned by a bearing in degrees. Unset values are null.
 */
class Model2DDisplayRule {
    @SerializedName("model")
    private String model;
    @SerializedName("widthMeters")
    private Double widthMeters;
    @SerializedName("heightMeters")
    private Double heightMeters;
    @SerializedName("bearing")
    private Double bearing;
    @SerializedName("visible")
    private Boolean visible;
    @SerializedName("zoomFrom")
    private Float zoomFrom;
    @SerializedName("zoomTo")
    private Float zoomTo;

    Model2DDisplayRule() {
    }

    /**
     * A field-by-field copy; all the fields are immutable boxed values or strings, so nothing is
     * shared that could change.
     */
    private Model2DDisplayRule(Model2DDisplayRule o) {
        model = o.model;
        widthMeters = o.widthMeters;
        heightMeters = o.heightMeters;
        bearing = o.bearing;
        visible = o.visible;
        zoomFrom = o.zoomFrom;
        zoomTo = o.zoomTo;
    }

    String getModel() {
        return model;
    }

    Double getWidthMeters() {
        return widthMeters;
    }

    Double getHeightMeters() {
        return heightMeters;
    }

    Double getBearing() {
        return bearing;
    }

    Boolean isVisible() {
        return visible;
    }

    Float getZoomFrom() {
        return zoomFrom;
    }

    Float getZoomTo() {
        return zoomTo;
    }

    static class Builder {
        private final Model2DDisplayRule rule;

        /**
         * The base is copied, so building never alters it.
         */
        Builder(Model2DDisplayRule base) {
            rule = new Model2DDisplayRule(base);
        }

        /**
         * Only the non-null values of other are taken.
         */
        Builder mergeFrom(Model2DDisplayRule other) {
            // For example, with a base of width 2.0 and height 1.0, merging a rule with width null
            // and height 3.0 gives width 2.0 and height 3.0. A null in other can therefore never
            // clear a value; only a setter can.
            if (other.model != null) rule.model = other.model;
            if (other.widthMeters != null) rule.widthMeters = other.widthMeters;
            if (other.heightMeters != null) rule.heightMeters = other.heightMeters;
            if (other.bearing != null) rule.bearing = other.bearing;
            if (other.visible != null) rule.visible = other.visible;
            if (other.zoomFrom != null) rule.zoomFrom = other.zoomFrom;
            if (other.zoomTo != null) rule.zoomTo = other.zoomTo;
            return this;
        }

        Builder setModel(String model) {
            rule.model = model;
            return this;
        }

        Builder setWidthMeters(Double widthMeters) {
            rule.widthMeters = widthMeters;
            return this;
        }

        Builder setHeightMeters(Double heightMeters) {
            rule.heightMeters = heightMeters;
            return this;
        }

        Builder setBearing(Double bearing) {
            rule.bearing = bearing;
            return this;
        }

        Builder setVisible(Boolean visible) {
            rule.visible = visible;
            return this;
        }

        Builder setZoomFrom(Float zoomFrom) {
            rule.zoomFrom = zoomFrom;
            return this;
        }

        Builder setZoomTo(Float zoomTo) {
            rule.zoomTo = zoomTo;
            return this;
        }

        /**
         * Returns a copy, so later setter calls on this builder do not change rules it has already
         * built.
         */
        Model2DDisplayRule build() {
            return new Model2DDisplayRule(rule);
        }
    }
}
