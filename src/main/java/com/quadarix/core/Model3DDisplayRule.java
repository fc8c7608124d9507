/*
 * Holds a display rule's 3D model settings as nullable values that Gson maps from its serialized
 * names. A rule is immutable once built: Builder starts from a copy of a base rule and layers
 * values from mergeFrom and the setters on top. build then snapshots the result into a fresh rule.
 * Rules can be derived from one another this way without touching the originals.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The 3D model part of a display rule: the model URL, its rotation about each axis in degrees
 * and its scale. Unset values are null.
 */
class Model3DDisplayRule {
    @SerializedName("model")
    private String model;
    @SerializedName("rotationX")
    private Float rotationX;
    @SerializedName("rotationY")
    private Float rotationY;
    @SerializedName("rotationZ")
    private Float rotationZ;
    @SerializedName("scale")
    private Float scale;
    @SerializedName("visible")
    private Boolean visible;
    @SerializedName("zoomFrom")
    private Float zoomFrom;
    @SerializedName("zoomTo")
    private Float zoomTo;

    Model3DDisplayRule() {
    }

    /**
     * A shallow copy is complete here, because every field holds a string or a boxed number that
     * cannot change.
     */
    private Model3DDisplayRule(Model3DDisplayRule o) {
        model = o.model;
        rotationX = o.rotationX;
        rotationY = o.rotationY;
        rotationZ = o.rotationZ;
        scale = o.scale;
        visible = o.visible;
        zoomFrom = o.zoomFrom;
        zoomTo = o.zoomTo;
    }

    String getModel() {
        return model;
    }

    Float getRotationX() {
        return rotationX;
    }

    Float getRotationY() {
        return rotationY;
    }

    Float getRotationZ() {
        return rotationZ;
    }

    Float getScale() {
        return scale;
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
        private final Model3DDisplayRule rule;

        /**
         * Working on a copy keeps the base rule unchanged however the builder is used.
         */
        Builder(Model3DDisplayRule base) {
            rule = new Model3DDisplayRule(base);
        }

        /**
         * Only the non-null values of other are taken.
         */
        Builder mergeFrom(Model3DDisplayRule other) {
            // Overlay order matters: merging A then B leaves B's non-null values on top. For
            // example, a scale of 1.5 from A followed by a null scale from B keeps 1.5.
            if (other.model != null) rule.model = other.model;
            if (other.rotationX != null) rule.rotationX = other.rotationX;
            if (other.rotationY != null) rule.rotationY = other.rotationY;
            if (other.rotationZ != null) rule.rotationZ = other.rotationZ;
            if (other.scale != null) rule.scale = other.scale;
            if (other.visible != null) rule.visible = other.visible;
            if (other.zoomFrom != null) rule.zoomFrom = other.zoomFrom;
            if (other.zoomTo != null) rule.zoomTo = other.zoomTo;
            return this;
        }

        Builder setModel(String model) {
            rule.model = model;
            return this;
        }

        /**
         * Unlike mergeFrom, the setters take null too, which clears the value.
         */
        Builder setRotationX(Float rotationX) {
            rule.rotationX = rotationX;
            return this;
        }

        Builder setRotationY(Float rotationY) {
            rule.rotationY = rotationY;
            return this;
        }

        Builder setRotationZ(Float rotationZ) {
            rule.rotationZ = rotationZ;
            return this;
        }

        Builder setScale(Float scale) {
            rule.scale = scale;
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
         * Each call yields an independent rule, so one builder can produce several variants in
         * turn.
         */
        Model3DDisplayRule build() {
            return new Model3DDisplayRule(rule);
        }
    }
}
