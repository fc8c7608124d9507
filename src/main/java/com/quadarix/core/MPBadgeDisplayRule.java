/*
 * Holds one badge's drawing settings, which are layered through the Builder: it starts from a copy
 * of a base rule, mergeFrom lays another rule's set values over it, the setters overwrite single
 * values, and build hands back a new copy. Getters return the raw values, with the position turned
 * back into an MPBadgePosition.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The badge part of a display rule. Unset values are null. The position is kept in its JSON
 * form, a BadgePlacement.
 */
class MPBadgeDisplayRule {
    @SerializedName("fillColor")
    private String fillColor;
    @SerializedName("strokeColor")
    private String strokeColor;
    @SerializedName("strokeWidth")
    private Float strokeWidth;
    @SerializedName("radius")
    private Integer radius;
    @SerializedName("scale")
    private Float scale;
    @SerializedName("position")
    private BadgePlacement position;
    @SerializedName("visible")
    private Boolean visible;
    @SerializedName("zoomFrom")
    private Float zoomFrom;
    @SerializedName("zoomTo")
    private Float zoomTo;

    MPBadgeDisplayRule() {
    }

    /**
     * Copies field by field, so o must not be null; the BadgePlacement object is shared between
     * the copies, not cloned.
     */
    private MPBadgeDisplayRule(MPBadgeDisplayRule o) {
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        radius = o.radius;
        scale = o.scale;
        position = o.position;
        visible = o.visible;
        zoomFrom = o.zoomFrom;
        zoomTo = o.zoomTo;
    }

    String getFillColor() {
        return fillColor;
    }

    String getStrokeColor() {
        return strokeColor;
    }

    Float getStrokeWidth() {
        return strokeWidth;
    }

    Integer getRadius() {
        return radius;
    }

    Float getScale() {
        return scale;
    }

    /**
     * Unwraps the stored placement to its corner; null when no position is set.
     */
    MPBadgePosition getBadgePosition() {
        return position != null ? position.position : null;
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
        private final MPBadgeDisplayRule rule;

        /**
         * Works on a copy, so the builder never changes the base rule.
         */
        Builder(MPBadgeDisplayRule base) {
            rule = new MPBadgeDisplayRule(base);
        }

        /**
         * Only the non-null values of other are taken.
         */
        Builder mergeFrom(MPBadgeDisplayRule other) {
            // Example: merging a rule with radius null and scale 2 into a base with radius 8 and
            // scale 1 gives radius 8 and scale 2. Merging can never clear a value; only the
            // setters can set one back to null.
            if (other.fillColor != null) rule.fillColor = other.fillColor;
            if (other.strokeColor != null) rule.strokeColor = other.strokeColor;
            if (other.strokeWidth != null) rule.strokeWidth = other.strokeWidth;
            if (other.radius != null) rule.radius = other.radius;
            if (other.scale != null) rule.scale = other.scale;
            if (other.position != null) rule.position = other.position;
            if (other.visible != null) rule.visible = other.visible;
            if (other.zoomFrom != null) rule.zoomFrom = other.zoomFrom;
            if (other.zoomTo != null) rule.zoomTo = other.zoomTo;
            return this;
        }

        Builder setFillColor(String fillColor) {
            rule.fillColor = fillColor;
            return this;
        }

        Builder setStrokeColor(String strokeColor) {
            rule.strokeColor = strokeColor;
            return this;
        }

        Builder setStrokeWidth(Float strokeWidth) {
            rule.strokeWidth = strokeWidth;
            return this;
        }

        Builder setRadius(Integer radius) {
            rule.radius = radius;
            return this;
        }

        Builder setScale(Float scale) {
            rule.scale = scale;
            return this;
        }

        Builder setBadgePosition(MPBadgePosition position) {
            // A null position clears it; otherwise the corner is wrapped into its JSON form.
            rule.position = position != null ? BadgePlacement.fromBadgePosition(position) : null;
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

        MPBadgeDisplayRule build() {
            // Returns a further copy, so calling setters after build does not change rules already
            // built.
            return new MPBadgeDisplayRule(rule);
        }
    }
}
