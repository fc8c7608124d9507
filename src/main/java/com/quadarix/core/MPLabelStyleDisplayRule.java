/*
 * Holds the label styling values of a display rule, each nullable so that null means not set. The
 * Builder starts from a copy of a base rule. It layers other rules on with mergeFrom, where later
 * non-null values win, or changes single values with its setters. build() returns a fresh copy, so
 * further builder calls leave rules already built untouched.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The label style part of a display rule: text, halo, bearing, position and graphic. Unset
 * values are null.
 */
class MPLabelStyleDisplayRule {
    @SerializedName("textSize")
    private Integer textSize;
    @SerializedName("textColor")
    private String textColor;
    @SerializedName("textOpacity")
    private Float textOpacity;
    @SerializedName("haloColor")
    private String haloColor;
    @SerializedName("haloWidth")
    private Integer haloWidth;
    @SerializedName("haloBlur")
    private Integer haloBlur;
    @SerializedName("bearing")
    private Float bearing;
    @SerializedName("position")
    private MPLabelPosition position;
    @SerializedName("graphic")
    private MPLabelGraphic graphic;

    MPLabelStyleDisplayRule() {
    }

    /**
     * Shallow copy: the graphic object is shared between the copy and its source, not duplicated.
     */
    private MPLabelStyleDisplayRule(MPLabelStyleDisplayRule o) {
        textSize = o.textSize;
        textColor = o.textColor;
        textOpacity = o.textOpacity;
        haloColor = o.haloColor;
        haloWidth = o.haloWidth;
        haloBlur = o.haloBlur;
        bearing = o.bearing;
        position = o.position;
        graphic = o.graphic;
    }

    Integer getTextSize() {
        return textSize;
    }

    String getTextColor() {
        return textColor;
    }

    Float getTextOpacity() {
        return textOpacity;
    }

    String getHaloColor() {
        return haloColor;
    }

    Integer getHaloWidth() {
        return haloWidth;
    }

    Integer getHaloBlur() {
        return haloBlur;
    }

    Float getBearing() {
        return bearing;
    }

    MPLabelPosition getPosition() {
        return position;
    }

    MPLabelGraphic getGraphic() {
        return graphic;
    }

    static class Builder {
        private final MPLabelStyleDisplayRule rule;

        /**
         * Copying base keeps later setters and merges from changing the rule passed in. base must
         * not be null, since the copy constructor reads its fields.
         */
        Builder(MPLabelStyleDisplayRule base) {
            rule = new MPLabelStyleDisplayRule(base);
        }

        /**
         * Only the non-null values of other are taken.
         */
        Builder mergeFrom(MPLabelStyleDisplayRule other) {
            // Merges applied in turn override field by field. For example, with base textSize 12
            // and textColor "#000", merging a rule with textSize 16 and textColor null gives
            // textSize 16 and keeps "#000". A merge can never clear a value.
            if (other.textSize != null) rule.textSize = other.textSize;
            if (other.textColor != null) rule.textColor = other.textColor;
            if (other.textOpacity != null) rule.textOpacity = other.textOpacity;
            if (other.haloColor != null) rule.haloColor = other.haloColor;
            if (other.haloWidth != null) rule.haloWidth = other.haloWidth;
            if (other.haloBlur != null) rule.haloBlur = other.haloBlur;
            if (other.bearing != null) rule.bearing = other.bearing;
            if (other.position != null) rule.position = other.position;
            if (other.graphic != null) rule.graphic = other.graphic;
            return this;
        }

        /**
         * Unlike mergeFrom, each setter also assigns null, so passing null resets that value to
         * unset.
         */
        Builder setTextSize(Integer textSize) {
            rule.textSize = textSize;
            return this;
        }

        Builder setTextColor(String textColor) {
            rule.textColor = textColor;
            return this;
        }

        Builder setTextOpacity(Float textOpacity) {
            rule.textOpacity = textOpacity;
            return this;
        }

        Builder setHaloColor(String haloColor) {
            rule.haloColor = haloColor;
            return this;
        }

        Builder setHaloWidth(Integer haloWidth) {
            rule.haloWidth = haloWidth;
            return this;
        }

        Builder setHaloBlur(Integer haloBlur) {
            rule.haloBlur = haloBlur;
            return this;
        }

        Builder setBearing(Float bearing) {
            rule.bearing = bearing;
            return this;
        }

        Builder setPosition(MPLabelPosition position) {
            rule.position = position;
            return this;
        }

        Builder setGraphic(MPLabelGraphic graphic) {
            rule.graphic = graphic;
            return this;
        }

        /**
         * Returns a copy, so calling build twice gives two independent rules.
         */
        MPLabelStyleDisplayRule build() {
            return new MPLabelStyleDisplayRule(rule);
        }
    }
}
