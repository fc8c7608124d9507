package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The properties of a view model that the map's layers read: visibility, icon, label, polygon,
 * 2D and 3D model, extrusion and wall, and the sort key. The map writes them under its own keys.
 */
public final class MPViewPropertyData {
    public String name;
    public String displayRuleId;
    public int displayState;
    public boolean primaryLocationType;
    public boolean visible;
    public boolean zoomVisible;
    public boolean selected;
    public boolean markerVisible;
    public String iconId;
    /** The side of the icon at its anchor: "center", "left", "right", "top" or "bottom". */
    public String iconAnchor;
    /**
     * 1 is unscaled, and it stays 1 when nothing sets it.
     */
    public float iconScale = 1f;

    public String labelText;
    public String wrappedLabel;
    public MPLabelType labelType;
    public String labelAnchor;
    public List<Double> labelOffset;
    public Integer labelMaxWidth;
    public int labelTextSize;
    public String labelTextColor;
    public Float labelTextOpacity;
    public String labelHaloColor;
    public Integer labelHaloWidth;
    public Integer labelHaloBlur;
    public float labelBearing;
    public String labelGraphicImage;
    public int[] labelGraphicContent;
    public int[][] labelGraphicStretchX;
    public int[][] labelGraphicStretchY;

    public boolean polygonVisible;
    public boolean polygonZoomVisible;
    public String polygonFillColor;
    public Float polygonFillOpacity;
    public String polygonStrokeColor;
    public Float polygonStrokeOpacity;
    public Float polygonStrokeWidth;

    public boolean model2DVisible;
    public boolean model2DZoomVisible;
    public boolean model2DEnabled;
    public String model2DId;
    public double model2DWidthMeters;
    public double model2DHeightMeters;
    public double model2DBearing;
    public double model2DScale;

    public boolean model3DVisible;
    public boolean model3DZoomVisible;
    public String model3DPath;
    public String model3DUrl;
    public List<Float> model3DRotation;
    public float model3DScale = 1f;

    public boolean extrusionZoomVisible;
    public MPGeometry extrusionGeometry;
    public String extrusionColor;
    public Float extrusionHeight;
    public boolean wallZoomVisible;
    public MPGeometry wallGeometry;
    public String wallColor;
    public Float wallHeight;

    public double sortKey;

    /** Route markers: what a tap on the marker reports, the label's side, and the leg. */
    public String tag;
    public String labelAlignment;
    /**
     * Index of the route leg the marker belongs to.
     */
    public int legIndex;

    MPViewPropertyData(@Nullable MPLocation.RenderData renderData) {
        // Only the name is taken from the render data; null data leaves it null. Every other field
        // keeps its default until the map writes it.
        name = renderData != null ? renderData.name : null;
    }

    void setModel3DScale(@Nullable Float scale) {
        // A rule with no scale gets 1, the unscaled size, never null or 0.
        model3DScale = scale != null ? scale : 1f;
    }
}
