/*
 * Holds one layer of display-rule values: scalar settings that stay null until set, and seven
 * sub-rules for the badge, extrusion, walls, polygon, label style, 2D model and 3D model. The flat
 * getters read scalars straight from the fields and read sub-rule values through to the matching
 * sub-rule object. New rules come from the Builder, which copies a base rule under a given id. Its
 * setters and merge then write into that working copy, and build copies it once more.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * One layer of a display rule's lookup chain (override, default). Every value is null while
 * unset; each sub-rule is always present, empty when nothing in it is set, including in
 * instances parsed from JSON (Gson runs the no-argument constructor).
 */
class MPImmutableDisplayRule {
    /**
     * The id comes from JSON or from the Builder's constructor. merge never touches it, so a
     * merged rule keeps the id its Builder was given.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("visible")
    private Boolean visible;
    @SerializedName("zoomFrom")
    private Float zoomFrom;
    @SerializedName("zoomTo")
    private Float zoomTo;
    /**
     * The JSON key is "icon", but the value held is the icon's URL string, returned by getIconUrl.
     */
    @SerializedName("icon")
    private String iconUrl;
    @SerializedName("iconSize")
    private MPIconSize iconSize;
    @SerializedName("iconScale")
    private Float iconScale;
    @SerializedName("iconPlacement")
    private MPIconPlacement iconPlacement;
    @SerializedName("iconVisible")
    private Boolean iconVisible;
    @SerializedName("label")
    private String label;
    @SerializedName("labelType")
    private MPLabelType labelType;
    @SerializedName("labelMaxWidth")
    private Integer labelMaxWidth;
    @SerializedName("labelZoomFrom")
    private Float labelZoomFrom;
    @SerializedName("labelZoomTo")
    private Float labelZoomTo;
    @SerializedName("labelVisible")
    private Boolean labelVisible;
    /**
     * These initialisers keep sub-rules present after Gson parsing. A key absent from the JSON
     * leaves the empty instance built here in place.
     */
    @SerializedName("badge")
    private MPBadgeDisplayRule badge = new MPBadgeDisplayRule();
    @SerializedName("extrusion")
    private ExtrusionStyle extrusion = new ExtrusionStyle();
    @SerializedName("walls")
    private ExtrusionStyle walls = new ExtrusionStyle();
    @SerializedName("polygon")
    private StyleSettings polygon = new StyleSettings();
    @SerializedName("labelStyle")
    private MPLabelStyleDisplayRule labelStyle = new MPLabelStyleDisplayRule();
    @SerializedName("model2D")
    private Model2DDisplayRule model2D = new Model2DDisplayRule();
    @SerializedName("model3D")
    private Model3DDisplayRule model3D = new Model3DDisplayRule();

    /**
     * The empty rule: no value set, every sub-rule present and empty.
     */
    MPImmutableDisplayRule() {
    }

    /**
     * Sub-rules are immutable, so the copy shares them.
     */
    private MPImmutableDisplayRule(String id, MPImmutableDisplayRule o) {
        // The id comes from the argument, not from o, so a copy can carry a new id. build passes
        // rule.id to keep the same one.
        this.id = id;
        // Scalars can be copied by reference because Boolean, Float, Integer, String and enums are
        // immutable, and MPIconSize has only final fields.
        visible = o.visible;
        zoomFrom = o.zoomFrom;
        zoomTo = o.zoomTo;
        iconUrl = o.iconUrl;
        iconSize = o.iconSize;
        iconScale = o.iconScale;
        iconPlacement = o.iconPlacement;
        iconVisible = o.iconVisible;
        label = o.label;
        labelType = o.labelType;
        labelMaxWidth = o.labelMaxWidth;
        labelZoomFrom = o.labelZoomFrom;
        labelZoomTo = o.labelZoomTo;
        labelVisible = o.labelVisible;
        // merge and the sub-rule setters assign a new object to these fields rather than calling
        // anything on the shared one. A rule copied earlier keeps its sub-rules as they were.
        badge = o.badge;
        extrusion = o.extrusion;
        walls = o.walls;
        polygon = o.polygon;
        labelStyle = o.labelStyle;
        model2D = o.model2D;
        model3D = o.model3D;
    }

    String getId() {
        return id;
    }

    /**
     * No fallback here: null means this layer leaves the value to another layer of the chain.
     */
    Boolean isVisible() {
        return visible;
    }

    Float getZoomFrom() {
        return zoomFrom;
    }

    Float getZoomTo() {
        return zoomTo;
    }

    String getIconUrl() {
        return iconUrl;
    }

    MPIconSize getIconSize() {
        return iconSize;
    }

    /**
     * The scale is kept apart from the size and not applied here. MPIconSize.scaleUp combines
     * them: 20×30 dp at scale 1.5 gives 30×45, and a null scale returns the size unchanged.
     */
    Float getIconScale() {
        return iconScale;
    }

    MPIconPlacement getIconPlacement() {
        return iconPlacement;
    }

    Boolean isIconVisible() {
        return iconVisible;
    }

    String getLabel() {
        return label;
    }

    MPLabelType getLabelType() {
        return labelType;
    }

    Integer getLabelMaxWidth() {
        return labelMaxWidth;
    }

    Float getLabelZoomFrom() {
        return labelZoomFrom;
    }

    Float getLabelZoomTo() {
        return labelZoomTo;
    }

    Boolean isLabelVisible() {
        return labelVisible;
    }

    MPBadgeDisplayRule getBadgeDisplayRule() {
        return badge;
    }

    ExtrusionStyle getExtrusionDisplayRule() {
        return extrusion;
    }

    ExtrusionStyle getWallDisplayRule() {
        return walls;
    }

    StyleSettings getPolygonDisplayRule() {
        return polygon;
    }

    MPLabelStyleDisplayRule getLabelStyleDisplayRule() {
        return labelStyle;
    }

    Model2DDisplayRule getModel2DDisplayRule() {
        return model2D;
    }

    Model3DDisplayRule getModel3DDisplayRule() {
        return model3D;
    }

    /**
     * Reads through to the badge sub-rule, so a badge value this layer leaves unset reads as null
     * here just as the scalar getters do.
     */
    String getBadgeFillColor() {
        return badge.getFillColor();
    }

    String getBadgeStrokeColor() {
        return badge.getStrokeColor();
    }

    Float getBadgeStrokeWidth() {
        return badge.getStrokeWidth();
    }

    Integer getBadgeRadius() {
        return badge.getRadius();
    }

    Float getBadgeScale() {
        return badge.getScale();
    }

    MPBadgePosition getBadgePosition() {
        return badge.getBadgePosition();
    }

    Boolean isBadgeVisible() {
        return badge.isVisible();
    }

    Float getBadgeZoomFrom() {
        return badge.getZoomFrom();
    }

    Float getBadgeZoomTo() {
        return badge.getZoomTo();
    }

    /**
     * Extrusion and walls share the ExtrusionStyle type but are separate objects, merged and read
     * separately.
     */
    String getExtrusionColor() {
        return extrusion.getColor();
    }

    Float getExtrusionHeight() {
        return extrusion.getHeight();
    }

    Float getExtrusionLightnessFactor() {
        return extrusion.getLightnessFactor();
    }

    Boolean isExtrusionVisible() {
        return extrusion.isVisible();
    }

    Float getExtrusionZoomFrom() {
        return extrusion.getZoomFrom();
    }

    Float getExtrusionZoomTo() {
        return extrusion.getZoomTo();
    }

    String getWallColor() {
        return walls.getColor();
    }

    Float getWallHeight() {
        return walls.getHeight();
    }

    Float getWallLightnessFactor() {
        return walls.getLightnessFactor();
    }

    Boolean isWallVisible() {
        return walls.isVisible();
    }

    Float getWallZoomFrom() {
        return walls.getZoomFrom();
    }

    Float getWallZoomTo() {
        return walls.getZoomTo();
    }

    String getPolygonFillColor() {
        return polygon.getFillColor();
    }

    Float getPolygonFillOpacity() {
        return polygon.getFillOpacity();
    }

    String getPolygonStrokeColor() {
        return polygon.getStrokeColor();
    }

    Float getPolygonStrokeOpacity() {
        return polygon.getStrokeOpacity();
    }

    Float getPolygonStrokeWidth() {
        return polygon.getStrokeWidth();
    }

    Float getPolygonLightnessFactor() {
        return polygon.getLightnessFactor();
    }

    /**
     * Reads the polygon's visibility through getVisible, unlike the other sub-rules' isVisible.
     */
    Boolean isPolygonVisible() {
        return polygon.getVisible();
    }

    Float getPolygonZoomFrom() {
        return polygon.getZoomFrom();
    }

    Float getPolygonZoomTo() {
        return polygon.getZoomTo();
    }

    Integer getLabelStyleTextSize() {
        return labelStyle.getTextSize();
    }

    String getLabelStyleTextColor() {
        return labelStyle.getTextColor();
    }

    Float getLabelStyleTextOpacity() {
        return labelStyle.getTextOpacity();
    }

    String getLabelStyleHaloColor() {
        return labelStyle.getHaloColor();
    }

    Integer getLabelStyleHaloWidth() {
        return labelStyle.getHaloWidth();
    }

    Integer getLabelStyleHaloBlur() {
        return labelStyle.getHaloBlur();
    }

    Float getLabelStyleBearing() {
        return labelStyle.getBearing();
    }

    MPLabelPosition getLabelStylePosition() {
        return labelStyle.getPosition();
    }

    MPLabelGraphic getLabelStyleGraphic() {
        return labelStyle.getGraphic();
    }

    /**
     * Model 3D values have no flat getters here and are read through getModel3DDisplayRule.
     */
    String getModel2DModel() {
        return model2D.getModel();
    }

    Double getModel2DWidthMeters() {
        return model2D.getWidthMeters();
    }

    Double getModel2DHeightMeters() {
        return model2D.getHeightMeters();
    }

    Double getModel2DBearing() {
        return model2D.getBearing();
    }

    Boolean isModel2DVisible() {
        return model2D.isVisible();
    }

    Float getModel2DZoomFrom() {
        return model2D.getZoomFrom();
    }

    Float getModel2DZoomTo() {
        return model2D.getZoomTo();
    }

    /**
     * Every setter and merge write into one private working rule, and build hands out a copy of
     * it. One builder can produce several rules, and a rule already returned does not change as
     * the builder goes on.
     */
    static class Builder {
        private final MPImmutableDisplayRule rule;

        /**
         * Starts from a copy of base under the given id.
         */
        Builder(String id, MPImmutableDisplayRule base) {
            // Copying here keeps base unchanged: the scalar writes and sub-rule reassignments that
            // follow hit only the copy.
            rule = new MPImmutableDisplayRule(id, base);
        }

        /**
         * Layers other over this builder: each non-null value of other wins, field by field, also
         * inside the sub-rules.
         */
        Builder merge(MPImmutableDisplayRule other) {
            // A null in other means "leave as is", so merge can never clear a value. If zoomFrom
            // is 16 here and other has zoomFrom null and zoomTo 20, the result has zoomFrom 16 and
            // zoomTo 20. Later merges win, so merge(a).merge(b) keeps b's set values over a's.
            if (other.visible != null) rule.visible = other.visible;
            if (other.zoomFrom != null) rule.zoomFrom = other.zoomFrom;
            if (other.zoomTo != null) rule.zoomTo = other.zoomTo;
            if (other.iconUrl != null) rule.iconUrl = other.iconUrl;
            if (other.iconSize != null) rule.iconSize = other.iconSize;
            if (other.iconScale != null) rule.iconScale = other.iconScale;
            if (other.iconPlacement != null) rule.iconPlacement = other.iconPlacement;
            if (other.iconVisible != null) rule.iconVisible = other.iconVisible;
            if (other.label != null) rule.label = other.label;
            if (other.labelType != null) rule.labelType = other.labelType;
            if (other.labelMaxWidth != null) rule.labelMaxWidth = other.labelMaxWidth;
            if (other.labelZoomFrom != null) rule.labelZoomFrom = other.labelZoomFrom;
            if (other.labelZoomTo != null) rule.labelZoomTo = other.labelZoomTo;
            if (other.labelVisible != null) rule.labelVisible = other.labelVisible;
            // Each sub-rule is merged rather than replaced. By the sub-rules' merge, a badge
            // colour from the base survives an override that sets only the badge radius.
            rule.badge = new MPBadgeDisplayRule.Builder(rule.badge).mergeFrom(other.badge).build();
            rule.labelStyle = new MPLabelStyleDisplayRule.Builder(rule.labelStyle).mergeFrom(other.labelStyle).build();
            rule.model2D = new Model2DDisplayRule.Builder(rule.model2D).mergeFrom(other.model2D).build();
            rule.model3D = new Model3DDisplayRule.Builder(rule.model3D).mergeFrom(other.model3D).build();
            // These three sub-rules are merged the same way, just in separate statements: copy the
            // current sub-rule into a builder, fold in other's, then assign the built result.
            ExtrusionStyle.Builder extrusion = new ExtrusionStyle.Builder(rule.extrusion);
            extrusion.mergeFrom(other.extrusion);
            rule.extrusion = extrusion.build();
            ExtrusionStyle.Builder walls = new ExtrusionStyle.Builder(rule.walls);
            walls.mergeFrom(other.walls);
            rule.walls = walls.build();
            StyleSettings.Builder polygon = new StyleSettings.Builder(rule.polygon);
            polygon.mergeFrom(other.polygon);
            rule.polygon = polygon.build();
            return this;
        }

        /**
         * Passing null clears the value in this layer, which merge cannot do because it skips
         * nulls.
         */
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

        Builder setIcon(String url) {
            rule.iconUrl = url;
            return this;
        }

        Builder setIconSize(MPIconSize iconSize) {
            rule.iconSize = iconSize;
            return this;
        }

        Builder setIconScale(Float iconScale) {
            rule.iconScale = iconScale;
            return this;
        }

        Builder setIconPlacement(MPIconPlacement iconPlacement) {
            rule.iconPlacement = iconPlacement;
            return this;
        }

        Builder setIconVisible(Boolean iconVisible) {
            rule.iconVisible = iconVisible;
            return this;
        }

        Builder setLabel(String label) {
            rule.label = label;
            return this;
        }

        Builder setLabelType(MPLabelType labelType) {
            rule.labelType = labelType;
            return this;
        }

        Builder setLabelMaxWidth(Integer labelMaxWidth) {
            rule.labelMaxWidth = labelMaxWidth;
            return this;
        }

        Builder setLabelZoomFrom(Float labelZoomFrom) {
            rule.labelZoomFrom = labelZoomFrom;
            return this;
        }

        Builder setLabelZoomTo(Float labelZoomTo) {
            rule.labelZoomTo = labelZoomTo;
            return this;
        }

        Builder setLabelVisible(Boolean labelVisible) {
            rule.labelVisible = labelVisible;
            return this;
        }

        /**
         * Replaces the whole badge sub-rule, so badge values set or merged before are dropped.
         * merge combines them field by field instead.
         */
        Builder setBadgeDisplayRule(MPBadgeDisplayRule badge) {
            rule.badge = badge;
            return this;
        }

        Builder setExtrusionDisplayRule(ExtrusionStyle extrusion) {
            rule.extrusion = extrusion;
            return this;
        }

        Builder setWallDisplayRule(ExtrusionStyle walls) {
            rule.walls = walls;
            return this;
        }

        Builder setPolygonDisplayRule(StyleSettings polygon) {
            rule.polygon = polygon;
            return this;
        }

        Builder setLabelStyleDisplayRule(MPLabelStyleDisplayRule labelStyle) {
            rule.labelStyle = labelStyle;
            return this;
        }

        Builder setModel2DDisplayRule(Model2DDisplayRule model2D) {
            rule.model2D = model2D;
            return this;
        }

        Builder setModel3DDisplayRule(Model3DDisplayRule model3D) {
            rule.model3D = model3D;
            return this;
        }

        MPImmutableDisplayRule build() {
            // Copies the working rule under its own id, so further setter or merge calls on this
            // builder do not reach the returned rule.
            return new MPImmutableDisplayRule(rule.id, rule);
        }
    }
}
