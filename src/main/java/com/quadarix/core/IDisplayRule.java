/*
 * The getters are grouped by map element: badge, extrusion, icon, label and label style, 2D model,
 * 3D model, polygon and wall, plus the rule's own visibility and zoom. They return boxed types so
 * that null can mean unset. Each element has its own visibility flag and its own zoom from/to
 * pair.
 */
package com.quadarix.core;

/**
 * The values a display rule resolves for a location; each is null while unset.
 */
public interface IDisplayRule {
    /**
     * Badge values: colours, radius, scale, stroke, position, visibility and zoom range.
     */
    String getBadgeFillColor();
    MPBadgePosition getBadgePosition();
    Integer getBadgeRadius();
    Float getBadgeScale();
    String getBadgeStrokeColor();
    Float getBadgeStrokeWidth();
    Boolean isBadgeVisible();
    Float getBadgeZoomFrom();
    Float getBadgeZoomTo();
    /**
     * Extrusion and wall each have a colour, a height, a lightness factor, visibility and a zoom
     * range.
     */
    String getExtrusionColor();
    Float getExtrusionHeight();
    Float getExtrusionLightnessFactor();
    Boolean isExtrusionVisible();
    Float getExtrusionZoomFrom();
    Float getExtrusionZoomTo();
    MPIconPlacement getIconPlacement();
    Float getIconScale();
    MPIconSize getIconSize();
    String getIconUrl();
    Boolean isIconVisible();
    String getLabel();
    Integer getLabelMaxWidth();
    /**
     * The label style values, with isLabelVisible and the label zoom range just below.
     */
    Float getLabelStyleBearing();
    MPLabelGraphic getLabelStyleGraphic();
    Integer getLabelStyleHaloBlur();
    String getLabelStyleHaloColor();
    Integer getLabelStyleHaloWidth();
    MPLabelPosition getLabelStylePosition();
    String getLabelStyleTextColor();
    Float getLabelStyleTextOpacity();
    Integer getLabelStyleTextSize();
    MPLabelType getLabelType();
    Boolean isLabelVisible();
    Float getLabelZoomFrom();
    Float getLabelZoomTo();
    /**
     * The 2D model is sized in metres, and the 3D model is set by rotations about three axes and a
     * scale.
     */
    Double getModel2DBearing();
    Double getModel2DHeightMeters();
    String getModel2DModel();
    Boolean isModel2DVisible();
    Double getModel2DWidthMeters();
    Float getModel2DZoomFrom();
    Float getModel2DZoomTo();
    String getModel3DModel();
    Float getModel3DRotationX();
    Float getModel3DRotationY();
    Float getModel3DRotationZ();
    Float getModel3DScale();
    Boolean isModel3DVisible();
    Float getModel3DZoomFrom();
    Float getModel3DZoomTo();
    String getPolygonFillColor();
    Float getPolygonFillOpacity();
    Float getPolygonLightnessFactor();
    String getPolygonStrokeColor();
    Float getPolygonStrokeOpacity();
    Float getPolygonStrokeWidth();
    Boolean isPolygonVisible();
    Float getPolygonZoomFrom();
    Float getPolygonZoomTo();
    /**
     * The whole rule's visibility and zoom range, apart from the per-element ones.
     */
    Boolean isVisible();
    String getWallColor();
    Float getWallHeight();
    Float getWallLightnessFactor();
    Boolean isWallVisible();
    Float getWallZoomFrom();
    Float getWallZoomTo();
    Float getZoomFrom();
    Float getZoomTo();

    /**
     * Whether the resolved values form a valid rule; in developer mode an invalid rule throws
     * IllegalStateException instead.
     */
    boolean isValid() throws IllegalStateException;
}
