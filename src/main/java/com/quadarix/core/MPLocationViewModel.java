/*
 * Builds the render properties for one map location from the location, its display rule, the zoom
 * level, the map bearing and a selection flag. The six-argument constructor does the main work: it
 * applies zoom and visibility rules, 2D and 3D model settings, label text, placement and styling,
 * and a sort key. The seven-argument constructor calls it and then copies extrusion and wall
 * geometry from derived geometries. The eight-argument constructor repeats the copying but forces
 * the visibility flags on and skips most zoom checks. Each constructor sets or removes the
 * location's badge before it reads the location's icon.
 */
package com.quadarix.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Wrapper around an MPLocation used to render and display the location on the map.
 */
public final class MPLocationViewModel extends MPViewModel {

    private static final boolean ASSERTIONS_DISABLED = true;

    /**
     * Runs the full six-argument setup first, then adds 3D data. It does this only when derived
     * geometries exist, a solution is loaded, and extrusions or walls are enabled for that
     * solution.
     */
    MPLocationViewModel(MPLocation location, MPDisplayRule displayRule, String locationSource, float zoomLevel, float mapBearing, boolean isSelected, List<MPDerivedGeometry> derivedGeometries) {
        this (location, displayRule, locationSource, zoomLevel, mapBearing, isSelected);

        // True only when the location type equals 1.
        propertyData.primaryLocationType = (location.getLocationType() == 1);

        if (!derivedGeometries.isEmpty() && QuadaRix.getSolution() != null) {
            if  ( (QuadaRix.getSolution().is3DExtrusionsEnabled()) || ( QuadaRix.getSolution().is3DWallsEnabled()) ) {
                // Each matching geometry overwrites the fields, so if several geometries share a
                // type, the last one in the list wins.
                for (MPDerivedGeometry derivedGeometry : derivedGeometries) {
                    if (QuadaRix.getSolution().is3DExtrusionsEnabled() && (derivedGeometry.type.equals("extrusion"))
                        && displayRule.isExtrusionVisible() && displayRule.isExtrusionVisibleAt(zoomLevel)) {
                        propertyData.extrusionGeometry = derivedGeometry.geometry;
                        // The extrusion color is adjusted by the rule's lightness factor. The wall
                        // color below is copied unchanged.
                        propertyData.extrusionColor = DensityUtils.scale(displayRule.getExtrusionLightnessFactor(), displayRule.getExtrusionColor());
                        propertyData.extrusionHeight = displayRule.getExtrusionHeight();
                    } else if (QuadaRix.getSolution().is3DWallsEnabled() && (derivedGeometry.type.equals("wall"))
                        && displayRule.isWallVisible() && displayRule.isWallVisibleAt(zoomLevel)) {
                        propertyData.wallGeometry = derivedGeometry.geometry;
                        propertyData.wallColor = displayRule.getWallColor();
                        propertyData.wallHeight = displayRule.getWallHeight();
                    }
                }
            }
        }

    }

    /**
     * Computes the label offset to be be used when rendering the marker
     * @param markerBitmap The bitmap representing the marker image.
     * @param labelTextSize The size of the label.
     * @param labelPosition The position of the label.
     * @return Returns a list of two parameters denoting the x and y label offsets.
     */
    List<Double> computeLabelOffset(Bitmap markerBitmap, double labelTextSize, MPIconPlacement iconPlacement, MPLabelPosition labelPosition) {
        // With a null bitmap, the method returns a zero offset (0, 0).
        if (markerBitmap != null) {
            Paint labelPaint = new Paint();
            labelPaint.setTextSize((float)labelTextSize);

            final float margin = 10.0f;
            // Offsets are in label units. The x offset is half the icon width in
            // density-independent pixels plus a 10 dp margin, divided by the label text size
            // already stored in propertyData (the labelTextSize argument is not used here). For
            // example, a 96 px wide bitmap at density 2 is 48 dp; half of that plus 10 gives 34,
            // and 34 / 17 = 2.0.
            double xOffset = (double) (markerBitmap.getWidth()/ Resources.getSystem().getDisplayMetrics().density/2.0f + margin) / propertyData.labelTextSize;
            // The y offset is divided by the line height (descent minus ascent) measured with a
            // Paint at the given text size, instead of by the text size.
            double yOffset = (double) (markerBitmap.getHeight()/ Resources.getSystem().getDisplayMetrics().density/2.0f + margin) / (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent);

            // xAdd and yAdd are half the icon size with no margin. They shift the label toward the
            // side the icon is placed on.
            double xAdd = (double) (markerBitmap.getWidth()/ Resources.getSystem().getDisplayMetrics().density/2.0f) / propertyData.labelTextSize;
            double yAdd = ((double) markerBitmap.getHeight() / Resources.getSystem().getDisplayMetrics().density / 2.0 / (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent));

            // iconPlacement and labelPosition must be non-null, because switching on a null enum
            // throws NullPointerException.
            switch (iconPlacement) {
                case RIGHT:
                    yAdd = 0.0;
                    break;
                case LEFT:
                    xAdd = -xAdd;
                    yAdd = 0.0;
                    break;
                case ABOVE:
                    xAdd = 0.0;
                    yAdd = -yAdd;
                    break;
                case BELOW:
                    xAdd = 0.0;
                    break;
                default:
                    xAdd = 0.0;
                    yAdd = 0.0;
                    break;
            }
            // For example, with labelPosition RIGHT, iconPlacement RIGHT, xOffset 2.0 and xAdd
            // 24/17 ≈ 1.41, the result is (3.41, 0.0).
            switch (labelPosition) {
                case LEFT:
                    return java.util.List.of(-xOffset + xAdd, yAdd);
                case RIGHT:
                    return java.util.List.of(xOffset + xAdd, yAdd);
                case TOP:
                    return java.util.List.of(xAdd, -yOffset + yAdd);
                case BOTTOM:
                    return java.util.List.of(xAdd, yOffset + yAdd);
                default:
                    return java.util.List.of(0.0, 0.0);
            }

        }

        return java.util.List.of(0.0, 0.0);
    }

    /**
     * Main constructor. It resolves every display rule property against the zoom level and stores
     * the result in propertyData for rendering.
     */
    MPLocationViewModel(MPLocation location, MPDisplayRule displayRule, String locationSource, float zoomLevel, float mapBearing, boolean isSelected) {
        mId = location.getLocationId();
        // The badge is set on the location here, before the badge icon may be read further down.
        if ( displayRule.isBadgeVisibleAt(zoomLevel)) {
            location.setBadge(
                    BadgePlacement.fromBadgePosition(displayRule.getBadgePosition()),
                    displayRule.getBadgeFillColor(),
                    displayRule.getBadgeStrokeColor(),
                    displayRule.getBadgeRadius(),
                    displayRule.getBadgeScale(),
                    displayRule.getBadgeStrokeWidth());
        } else {
            location.removeBadge();
        }
        mSource = locationSource;
        var iconResult = location.getIconResult();
        mImage = iconResult.getIcon();
        if (!ASSERTIONS_DISABLED && location.getRenderData() == null) {
            throw new AssertionError();
        }
        // Uses the render data's anchor when one exists and falls back to the location's point
        // otherwise. mAnchor's latitude feeds the 2D model scale below.
        if ( location.getRenderData().anchor != null) {
            mAnchor = location.getRenderData().anchor;
        } else {
            mAnchor = location.getPoint();
        }

        geometry = location.getGeometry();
        mIsSelected = isSelected;

        // propertyData starts from the location's render data. name, read later when building the
        // label, is not set in this constructor.
        propertyData = new MPViewPropertyData(location.getRenderData());
        propertyData.displayRuleId = displayRule.getId();
        propertyData.visible =  displayRule.isVisible();
        propertyData.iconId = iconResult.getId();
        propertyData.displayState = location.getDisplayState();
        // These zoom flags are recorded even when the matching feature is not configured on the
        // rule.
        propertyData.zoomVisible = displayRule.isVisibleAt(zoomLevel);
        propertyData.extrusionZoomVisible = displayRule.isExtrusionVisibleAt(zoomLevel);
        propertyData.wallZoomVisible = displayRule.isWallVisibleAt(zoomLevel);
        propertyData.model2DZoomVisible = displayRule.isModel2DVisibleAt(zoomLevel);
        propertyData.model3DZoomVisible = displayRule.isModel3DVisibleAt(zoomLevel);
        propertyData.selected = mIsSelected;
        propertyData.iconAnchor = getIconAnchor(displayRule);

        // A 2D model is set up only when the rule has a non-empty model path and the model is
        // visible at this zoom.
        if (! displayRule.getModel2DPath().isEmpty()) {
            propertyData.model2DVisible = displayRule.isModel2DVisibleAt(zoomLevel) ;
            if (propertyData.model2DVisible) {
                propertyData.model2DEnabled = true;
                // The lambda delays fetching the scaled image until someone asks for it. It
                // captures the rule and zoom level as they are now.
                mModel2DImage = () -> IconCache.getInstance().getScaledIcon(displayRule.getModel2DPath(), zoomLevel);
                propertyData.model2DId = displayRule.getModel2DPath();
                // Sizes and bearing are copied only when the icon cache already holds the model
                // image. Otherwise width and height keep the values propertyData started with, and
                // the check below decides whether the model stays enabled.
                if (IconCache.getInstance().contains(propertyData.model2DId)) {
                    propertyData.model2DWidthMeters = displayRule.getModel2DWidthMeters();
                    propertyData.model2DHeightMeters = displayRule.getModel2DHeightMeters();
                    propertyData.model2DBearing = displayRule.getModel2DBearing();

                    MPIconSize size = IconCache.getInstance().getIconSize(displayRule.getModel2DPath());
                    if (size != null) {
                        // Scale of the 2D model relative to its icon height, corrected for the anchor's latitude
                        propertyData.model2DScale = displayRule.getModel2DHeightMeters() / (Math.cos(Math.toRadians(mAnchor.getLat())) * 0.019 * size.getHeight()) * Resources.getSystem().getDisplayMetrics().density;
                        // When the cache serves a downscaled image, the scale is multiplied by 4
                        // (4 × 0.25 = 1) and the id gets a suffix so the smaller image has its own
                        // id.
                        if (IconCache.shouldDownscale(zoomLevel, size.getHeight(), size.getWidth())) {
                            propertyData.model2DScale *= 4;
                            propertyData.model2DId += "0.25";
                        }
                    } else {
                        // With no known icon size, the scale falls back to 1.0.
                        propertyData.model2DScale = 1.0;
                    }
                }

                // A width or height of zero or less disables the model and logs an error.
                // model2DVisible stays true.
                if (propertyData.model2DWidthMeters <= 0.0 || propertyData.model2DHeightMeters <= 0.0) {
                    MPDebugLog.LogE(TAG, LogMessage.begin("2D model with id: ").append(getId()).append(" has a width or height value that is less than or equal to 0.0").toString());
                    propertyData.model2DEnabled = false;
                }
            }
        }

        propertyData.polygonZoomVisible = displayRule.isPolygonVisibleAt(zoomLevel);
        propertyData.polygonVisible = displayRule.isPolygonVisible();
        // The marker counts as visible if the icon, label or badge is enabled, whatever the zoom
        // level.
        propertyData.markerVisible = displayRule.isIconVisible() || displayRule.isLabelVisible() || displayRule.isBadgeVisible();
        propertyData.polygonStrokeColor = displayRule.getPolygonStrokeColor();
        propertyData.polygonStrokeOpacity = displayRule.getPolygonStrokeOpacity();
        propertyData.polygonStrokeWidth = displayRule.getPolygonStrokeWidth();
        propertyData.polygonFillColor = DensityUtils.scale(displayRule.getPolygonLightnessFactor(), displayRule.getPolygonFillColor());
        propertyData.polygonFillOpacity = displayRule.getPolygonFillOpacity();
        propertyData.labelMaxWidth = displayRule.getLabelMaxWidth();
        propertyData.labelType = displayRule.getLabelType();
        // When the static sLabelTextSize or sLabelColor is set, it overrides the rule's value for
        // every location.
        propertyData.labelTextSize = (sLabelTextSize != null) ? sLabelTextSize : displayRule.getLabelStyleTextSize();
        propertyData.labelTextColor = (sLabelColor != null) ? sLabelColor : displayRule.getLabelStyleTextColor();
        propertyData.labelTextOpacity = displayRule.getLabelStyleTextOpacity();
        propertyData.labelHaloColor = displayRule.getLabelStyleHaloColor();
        propertyData.labelHaloWidth = displayRule.getLabelStyleHaloWidth();
        propertyData.labelHaloBlur = displayRule.getLabelStyleHaloBlur();
        // The label bearing is adjusted by the current map bearing, so label rotation depends on
        // how the map is turned.
        propertyData.labelBearing = DensityUtils.adjustBearing(displayRule.getLabelStyleBearing(), mapBearing);

        if (displayRule.getModel3DModel() != null && displayRule.isModel3DVisibleAt(zoomLevel)) {
            propertyData.model3DVisible = true;
            propertyData.model3DPath = displayRule.getModel3DPath();
            propertyData.model3DUrl = ModelCache.getInstance().getUrl(propertyData.model3DPath);
            // Rotations are stored in X, Y, Z order at indices 0, 1 and 2.
            ArrayList<Float> rotationEuler = new ArrayList<Float>(3);
            rotationEuler.add(0, displayRule.getModel3DRotationX());
            rotationEuler.add(1, displayRule.getModel3DRotationY());
            rotationEuler.add(2, displayRule.getModel3DRotationZ());
            propertyData.model3DRotation = rotationEuler;
            propertyData.setModel3DScale(displayRule.getModel3DScale());
        }

        // If the icon is hidden, either everywhere or at this zoom, a visible badge takes the
        // icon's place. Its MD5 becomes the icon id, so the id follows the badge image. With no
        // visible badge, iconScale 0 hides the marker image.
        if (!displayRule.isIconVisible() || !displayRule.isIconVisibleAt(zoomLevel)) {
            if (displayRule.isBadgeVisibleAt(zoomLevel)) {
                mImage = location.getBadgeIcon();
                propertyData.iconId = IconCache.getInstance().computeMd5(mImage);
            } else {
                propertyData.iconScale = 0;
            }
        }

        // A hidden location overrides every visibility decision made above.
        if (location.hidden) {
            propertyData.markerVisible = false;
            propertyData.visible = false;
            propertyData.iconScale = 0;
        }

        // A label is built only when it is visible at all, visible at this zoom, and the rule
        // defines label text.
        if (displayRule.isLabelVisible() && displayRule.isLabelVisibleAt(zoomLevel)) {
            var label = displayRule.getLabel();
            if (label != null) {
                var labelGraphic = displayRule.getLabelStyleGraphic();
                if (labelGraphic != null) {
                    propertyData.labelGraphicImage = displayRule.getLabelImage();
                    // A missing label graphic resolves to the cache's default patch instead of
                    // null.
                    mGraphicImage = IconCache.getInstance().getIconOrDefaultPatch(propertyData.labelGraphicImage).getIcon();
                    propertyData.labelGraphicContent = labelGraphic.getContent();
                    propertyData.labelGraphicStretchX = labelGraphic.getStretchX();
                    propertyData.labelGraphicStretchY = labelGraphic.getStretchY();
                }
                // Template tokens are replaced first by the name and then by the external id, with
                // null replaced by an empty string. quoteReplacement makes characters such as $ or
                // \ in a name appear literally instead of being read as group references.
                propertyData.labelText = MPConstants.labelTokenPattern.matcher(label).replaceAll(Matcher.quoteReplacement(propertyData.name != null ? propertyData.name : ""));
                propertyData.labelText = MPConstants.externalIdPattern.matcher(propertyData.labelText).replaceAll(Matcher.quoteReplacement(location.getExternalId() != null ? location.getExternalId() : ""));

                // The label is placed beside the icon when the icon is visible at this zoom, or
                // when iconScale is non-zero (for example, when the badge stands in for the icon).
                // Otherwise it is centered with no offset.
                if ((displayRule.isIconVisibleAt(zoomLevel)) || (propertyData.iconScale != 0)) {
                    propertyData.labelAnchor = getLabelAnchor(displayRule.getLabelStylePosition());
                    propertyData.labelOffset = computeLabelOffset(mImage, propertyData.labelTextSize, displayRule.getIconPlacement(), displayRule.getLabelStylePosition());
                } else {
                    propertyData.labelAnchor = "center";
                    propertyData.labelOffset = java.util.List.of(0.0, 0.0);
                }

                if (displayRule.getLabelMaxWidth() != null) {
                    // Wrapping happens only when the rule sets a maximum label width.
                    propertyData.wrappedLabel = TextWrapper.wrapText(propertyData.labelText, propertyData.labelTextSize, propertyData.labelMaxWidth);
                }
            }
        }

        // Areas and lines sort by negative area, so an area of 200 gets −200 and comes before an
        // area of 50 at −50. Points sort by label length, and locations with neither get −1.
        if (location.getGeometry() != null && !(location.getGeometry() instanceof MPPoint)) {
            propertyData.sortKey = -location.getGeometry().getArea();
        } else if (propertyData.labelText != null) {
            propertyData.sortKey = propertyData.labelText.length();
        } else {
            propertyData.sortKey = -1.0;
        }
    }

    /**
     * Anchors the label on the side facing the icon. For example, a label positioned LEFT is
     * anchored at its right edge. A null position makes the switch throw.
     */
    private String getLabelAnchor(MPLabelPosition position) {
        switch (position) {
            case LEFT:
                return "right";
            case RIGHT:
                return "left";
            case TOP:
                return "bottom";
            case BOTTOM:
                return "top";
        }
        return "center";
    }

    /**
     * Works like the label anchor but for icon placement. Here a null placement is checked and
     * returns "center".
     */
    private String getIconAnchor(MPDisplayRule displayRule) {
        if ( displayRule.getIconPlacement() != null ) {
            switch (displayRule.getIconPlacement()) {
                case RIGHT:
                    return "left";
                case LEFT:
                    return "right";
                case ABOVE:
                    return "bottom";
                case BELOW:
                    return "top";
            }
        }
        return "center";
    }

    /**
     * Builds a view model in which the location is always shown. visible, polygon and marker flags
     * are set true and the forced display state is used. Zoom-visibility flags, the hidden check,
     * the badge-icon swap, label graphics and the sort key are not set here.
     */
    MPLocationViewModel(MPLocation location, MPDisplayRule displayRule, String locationSource, float zoomLevel, float mapBearing, boolean isSelected, List<MPDerivedGeometry> derivedGeometries, boolean forced) {
        mId = location.getLocationId();
        // Badge handling still follows the zoom level, as in the main constructor.
        if ( displayRule.isBadgeVisibleAt(zoomLevel)) {
            location.setBadge(
                    BadgePlacement.fromBadgePosition(displayRule.getBadgePosition()),
                    displayRule.getBadgeFillColor(),
                    displayRule.getBadgeStrokeColor(),
                    displayRule.getBadgeRadius(),
                    displayRule.getBadgeScale(),
                    displayRule.getBadgeStrokeWidth());
        } else {
            location.removeBadge();
        }
        mSource = locationSource;
        var iconResult = location.getIconResult();
        mImage = iconResult.getIcon();
        if (!ASSERTIONS_DISABLED && location.getRenderData() == null) {
            throw new AssertionError();
        }
        if ( location.getRenderData().anchor != null) {
            mAnchor = location.getRenderData().anchor;
        } else {
            mAnchor = location.getPoint();
        }

        geometry = location.getGeometry();
        mIsSelected = isSelected;

        propertyData = new MPViewPropertyData(location.getRenderData());
        propertyData.displayRuleId = displayRule.getId();
        propertyData.selected = isSelected;
        propertyData.visible = true;
        propertyData.iconId = iconResult.getId();
        propertyData.iconAnchor = getIconAnchor(displayRule);

        // The 2D model is enabled whenever a path exists, without a zoom check and without the
        // width and height validation that the main constructor performs.
        if (! displayRule.getModel2DPath().isEmpty()) {
            propertyData.model2DVisible = true;
            propertyData.model2DEnabled = true;
            mModel2DImage = () -> IconCache.getInstance().getScaledIcon(displayRule.getModel2DPath(), zoomLevel);
            propertyData.model2DId = displayRule.getModel2DPath();
            if (IconCache.getInstance().contains(propertyData.model2DId)) {
                propertyData.model2DWidthMeters = displayRule.getModel2DWidthMeters();
                propertyData.model2DHeightMeters = displayRule.getModel2DHeightMeters();
                propertyData.model2DBearing = displayRule.getModel2DBearing();

                MPIconSize size = IconCache.getInstance().getIconSize(displayRule.getModel2DPath());
                if (size != null) {
                    propertyData.model2DScale = displayRule.getModel2DHeightMeters() / (Math.cos(Math.toRadians(mAnchor.getLat())) * 0.019 * size.getHeight()) * Resources.getSystem().getDisplayMetrics().density;
                    if (IconCache.shouldDownscale(zoomLevel, size.getHeight(), size.getWidth())) {
                        propertyData.model2DScale *= 4;
                        propertyData.model2DId += "0.25";
                    }
                } else {
                    propertyData.model2DScale = 1.0;
                }
            }
        }

        // Takes the forced display state instead of the regular one.
        propertyData.displayState = location.getForcedDisplayState();
        propertyData.polygonZoomVisible = true;
        propertyData.polygonVisible = true;
        propertyData.markerVisible = true;
        propertyData.polygonStrokeColor = displayRule.getPolygonStrokeColor();
        propertyData.polygonStrokeOpacity = displayRule.getPolygonStrokeOpacity();
        propertyData.polygonStrokeWidth = displayRule.getPolygonStrokeWidth();
        propertyData.polygonFillColor = DensityUtils.scale(displayRule.getPolygonLightnessFactor(), displayRule.getPolygonFillColor());
        propertyData.polygonFillOpacity = displayRule.getPolygonFillOpacity();
        propertyData.labelMaxWidth = displayRule.getLabelMaxWidth();
        propertyData.labelType = displayRule.getLabelType();
        propertyData.labelTextSize = (sLabelTextSize != null) ? sLabelTextSize : displayRule.getLabelStyleTextSize();
        propertyData.labelTextColor = (sLabelColor != null) ? sLabelColor : displayRule.getLabelStyleTextColor();
        propertyData.labelTextOpacity = displayRule.getLabelStyleTextOpacity();
        propertyData.labelHaloColor = displayRule.getLabelStyleHaloColor();
        propertyData.labelHaloWidth = displayRule.getLabelStyleHaloWidth();
        propertyData.labelHaloBlur = displayRule.getLabelStyleHaloBlur();
        propertyData.labelBearing = DensityUtils.adjustBearing(displayRule.getLabelStyleBearing(), mapBearing);

        if (displayRule.getModel3DModel() != null && displayRule.isModel3DVisibleAt(zoomLevel)) {
            propertyData.model3DVisible = true;
            propertyData.model3DPath = displayRule.getModel3DPath();
            propertyData.model3DUrl = ModelCache.getInstance().getUrl(propertyData.model3DPath);
            ArrayList<Float> rotationEuler = new ArrayList<Float>(3);
            rotationEuler.add(0, displayRule.getModel3DRotationX());
            rotationEuler.add(1, displayRule.getModel3DRotationY());
            rotationEuler.add(2, displayRule.getModel3DRotationZ());
            propertyData.model3DRotation = rotationEuler;
            propertyData.setModel3DScale(displayRule.getModel3DScale());
        }

        // The label is built from any non-null template, without checking label visibility or
        // zoom.
        var label = displayRule.getLabel();
        if (label != null) {
            propertyData.labelText = MPConstants.labelTokenPattern.matcher(label).replaceAll(Matcher.quoteReplacement(propertyData.name != null ? propertyData.name : ""));
            propertyData.labelText = MPConstants.externalIdPattern.matcher(propertyData.labelText).replaceAll(Matcher.quoteReplacement(location.getExternalId() != null ? location.getExternalId() : ""));

            // iconScale is never zeroed in this constructor, so this test depends only on icon
            // zoom visibility and the value propertyData started with.
            if ((displayRule.isIconVisibleAt(zoomLevel)) || (propertyData.iconScale != 0)) {
                propertyData.labelAnchor = getLabelAnchor(displayRule.getLabelStylePosition());
                propertyData.labelOffset = computeLabelOffset(mImage, propertyData.labelTextSize, displayRule.getIconPlacement(), displayRule.getLabelStylePosition());
            } else {
                propertyData.labelAnchor = "center";
                propertyData.labelOffset = java.util.List.of(0.0, 0.0);
            }

            if (displayRule.getLabelMaxWidth() != null) {
                propertyData.wrappedLabel = TextWrapper.wrapText(propertyData.labelText, propertyData.labelTextSize, propertyData.labelMaxWidth);
            }
        }

        // Derived geometries are applied without the rule's visibility or zoom checks. The
        // extrusion color is taken as-is, without the lightness factor.
        if (!derivedGeometries.isEmpty() && QuadaRix.getSolution() != null) {
            if  ( (QuadaRix.getSolution().is3DExtrusionsEnabled()) || ( QuadaRix.getSolution().is3DWallsEnabled()) ) {
                for (MPDerivedGeometry derivedGeometry : derivedGeometries) {
                    if (QuadaRix.getSolution().is3DExtrusionsEnabled() && (derivedGeometry.type.equals("extrusion"))) {
                        propertyData.extrusionGeometry = derivedGeometry.geometry;
                        propertyData.extrusionColor = displayRule.getExtrusionColor();
                        propertyData.extrusionHeight = displayRule.getExtrusionHeight();
                    } else if (QuadaRix.getSolution().is3DWallsEnabled() && (derivedGeometry.type.equals("wall"))) {
                        propertyData.wallGeometry = derivedGeometry.geometry;
                        propertyData.wallColor = displayRule.getWallColor();
                        propertyData.wallHeight = displayRule.getWallHeight();
                    }
                }
            }
        }
    }
}
