package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Collections;
import java.util.List;

/**
 * A place in a venue: a room, an area or a point of interest, on one floor of a building.
 */
public class MPLocation {
    private String id;
    private String type;
    private String name;
    private String venueId;
    private String buildingId;
    private int floorIndex;
    private List<String> categories;
    private MPGeometry geometry;
    private MPLocationBaseType baseType;
    private MPLocationSettings settings;
    private String externalId;
    private int locationType;
    /** Hidden locations are drawn without marker, label or polygon. */
    transient boolean hidden;
    /**
     * One bit per flag, flag n being bit 1 << n, so flags run from 0 to 31.
     */
    private transient volatile int displayFlags;
    private transient volatile boolean selected;
    private transient volatile boolean infoWindowShown;
    private transient volatile BadgePlacement badgePlacement;
    private transient volatile Bitmap badgeIcon;

    public MPGeometry getGeometry() {
        return geometry;
    }

    public String getLocationId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The keys of the categories the location belongs to; empty when none. */
    public List<String> getCategories() {
        return categories == null ? Collections.emptyList() : categories;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public MPLocationBaseType getBaseType() {
        return baseType;
    }

    /** On the location's floor, the point of a point location, else the centre of its shape's bounds; null without a geometry. */
    public MPPoint getPoint() {
        if (geometry == null) return null;
        // The centre of the bounding box, which for a concave or holed shape may lie outside the
        // shape.
        return new MPPoint(geometry.getBounds().getCenter(), floorIndex);
    }

    /** True unless the location's settings make it unselectable. */
    public boolean isSelectable() {
        // Only an explicit false makes it unselectable; null settings or a null value count as
        // selectable.
        return settings == null || !Boolean.FALSE.equals(settings.getSelectable());
    }

    public String getExternalId() {
        return externalId;
    }

    /** 1 for a primary location. */
    int getLocationType() {
        return locationType;
    }

    /** Sets or clears one of the flags that say why the location is shown. */
    void setDisplayFlag(int flag, boolean set) {
        // flag is a bit index. For flag 2, set ORs in 4 and clear ANDs with ~4, leaving the other
        // bits as they were.
        displayFlags = set ? displayFlags | 1 << flag : displayFlags & ~(1 << flag);
    }

    /** The display flags; none while the location is hidden. */
    int getDisplayState() {
        return hidden ? 0 : displayFlags;
    }

    /** The display flags, hidden or not. */
    int getForcedDisplayState() {
        return displayFlags;
    }

    void updateSelection(boolean selected, boolean showInfoWindow) {
        this.selected = selected;
        // The info window follows the selection only when asked; otherwise its state is left as it
        // was.
        if (showInfoWindow) showInfoWindow(selected);
    }

    void showInfoWindow(boolean show) {
        infoWindowShown = show;
    }

    RenderData getRenderData() {
        // No anchor, so the marker goes at the location's point.
        return new RenderData(getName(), null);
    }

    /** The location's rule from the solution's display rules; null before they are loaded. */
    public MPDisplayRule getDisplayRule() {
        DisplayRuleManager rules = QuadaRix.getInternal().getDisplayRuleManager().get();
        return rules != null ? rules.getLocationDisplayRule(id, type) : null;
    }

    /** The icon of the location's rule from the icon cache, with the badge beside it when one is set. */
    IconResult getIconResult() {
        MPDisplayRule rule = getDisplayRule();
        IconResult icon = IconCache.getInstance().getIconOrDefault(rule != null ? rule.getIconPath() : "");
        // Read once into a local, as setBadge and removeBadge may change the field on another
        // thread between the check and the use.
        Bitmap badge = badgeIcon;
        // Without a badge, or without a base icon to put it on, the plain result is returned.
        if (badge == null || icon.getIcon() == null) return icon;
        // The icon is centred underneath, and the badge is laid over it at its placement's
        // alignment.
        MPIcon composed = new MPIcon(new IconLayer(icon.getIcon(), MPAlign.CENTER));
        composed.add(new IconLayer(badge, badgePlacement.toAlign()));
        return IconCache.getInstance().addBitmap(composed.draw());
    }

    /** The location's marker icon, as the map draws it. */
    Bitmap getMarkerBitmap() {
        return getIconResult().getIcon();
    }

    /** Draws the badge: a circle of the radius (dp) times the scale, filled and outlined. */
    void setBadge(BadgePlacement placement, String fillColor, String strokeColor, Integer radius, Float scale, Float strokeWidth) {
        float density = DensityUtils.getDensity();
        // No stroke width means no outline. Sizes are in dp and become pixels through the density.
        float stroke = (strokeWidth != null ? strokeWidth : 0f) * density;
        // A missing radius counts as 0 and a missing scale as 1. E.g. radius 6, scale 1.5, density
        // 2 give r = 18 px.
        float r = (radius != null ? radius : 0) * (scale != null ? scale : 1f) * density;
        // Fits the circle and half the stroke on each side, and is at least 1 px, as createBitmap
        // rejects 0. E.g. r 18, stroke 2: 38 px.
        int size = Math.max(1, (int) Math.ceil(2 * r + stroke));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An unparsable colour throws IllegalArgumentException here, before any badge field is
        // set.
        paint.setColor(Color.parseColor(fillColor));
        canvas.drawCircle(size / 2f, size / 2f, r, paint);
        if (stroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.parseColor(strokeColor));
            canvas.drawCircle(size / 2f, size / 2f, r, paint);
        }
        // Both fields are set only after drawing succeeds, so a failed draw leaves the old badge
        // in place.
        badgePlacement = placement;
        badgeIcon = bitmap;
    }

    void removeBadge() {
        // The placement is left as it was; getIconResult checks only the icon.
        badgeIcon = null;
    }

    Bitmap getBadgeIcon() {
        return badgeIcon;
    }

    /** What the map draws the location with besides its rule: its name and a label anchor. */
    static final class RenderData {
        final String name;
        /** Where the marker goes; null for the location's point. */
        final MPPoint anchor;

        RenderData(String name, MPPoint anchor) {
            this.name = name;
            this.anchor = anchor;
        }
    }

    /** With nothing set, builds an empty location, which stands for "no location". */
    public static class Builder {
        public MPLocation build() {
            return new MPLocation();
        }
    }
}
