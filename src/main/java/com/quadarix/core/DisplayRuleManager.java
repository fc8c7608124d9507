/*
 * Each property a location's rule leaves unset is taken from a chain of parents, and the root at
 * the end of each chain is built from createDefaults. The constructor builds the type rules and
 * the two solution rules once and never changes them. Location rules are added lazily, one per
 * location id, and are never removed. All parents are handed over through WeakReference, and the
 * strong references held in these maps are what keep each rule alive.
 */
package com.quadarix.core;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The display rules of the loaded solution: the root rule, whose defaults resolve every property;
 * one rule per location type from the solution (parent: the root); the rule of each location,
 * made when first asked for (parent: its type's rule, else the root); and the solution-wide
 * rules. Rules hold their parents only weakly, so this holds every rule.
 */
final class DisplayRuleManager {
    /**
     * The same zoom range is used for the rule as a whole and for the label, badge and model
     * defaults, so each of them starts showing at zoom 16.
     */
    private static final float ZOOM_FROM = 16f;
    private static final float ZOOM_TO = 999f;

    /**
     * Field initializers run before the constructor body, so mRoot already exists when the
     * constructor wraps it in a WeakReference.
     */
    private final MPDisplayRule mRoot = new MPDisplayRule(createDefaults());
    /**
     * Filled only in the constructor and keyed by each type rule's id; if two type rules share an
     * id, the later one replaces the earlier.
     */
    private final Map<String, MPDisplayRule> mTypeRules = new HashMap<>();
    /**
     * computeIfAbsent on a ConcurrentHashMap makes at most one rule per location id even when
     * calls overlap; a null id throws NullPointerException.
     */
    private final Map<String, MPDisplayRule> mLocationRules = new ConcurrentHashMap<>();
    /**
     * Holds only the two entries the constructor puts, so any other constant gives null from
     * getDisplayRule.
     */
    private final Map<MPSolutionDisplayRule, MPDisplayRule> mSolutionRules = new EnumMap<>(MPSolutionDisplayRule.class);

    /**
     * The solution must not be null; a null type list just leaves mTypeRules empty, so every
     * location rule gets the root as its parent.
     */
    DisplayRuleManager(MPSolution solution) {
        WeakReference<MPDisplayRule> root = new WeakReference<>(mRoot);
        List<MPImmutableDisplayRule> types = solution.getTypeDisplayRules();
        if (types != null) {
            // All type rules share the one weak reference to the root.
            for (MPImmutableDisplayRule type : types) mTypeRules.put(type.getId(), new MPDisplayRule(type, root));
        }
        // A missing config gives a null colour, which is passed on unchanged as both fill and
        // stroke.
        String highlight = solution.getConfig() == null ? null : solution.getConfig().getHighlightColor();
        // Only the polygon style is set here (visible, filled and stroked in the highlight
        // colour), and the root supplies the rest.
        mSolutionRules.put(MPSolutionDisplayRule.SELECTION_HIGHLIGHT, new MPDisplayRule(
                new MPImmutableDisplayRule.Builder("selection-highlight", new MPImmutableDisplayRule())
                        .setPolygonDisplayRule(new StyleSettings.Builder().setVisible(true)
                                .setFillColor(highlight).setStrokeColor(highlight).build())
                        .build(), root));
        // No parent: the position presenter has its own fallbacks for what the rule leaves unset.
        MPDisplayRule position = new MPDisplayRule(new MPImmutableDisplayRule.Builder("position-indicator",
                new MPImmutableDisplayRule()).setIconSize(DefaultStyles.LocationIconDefaults.size).build());
        // The builder above sets only the icon size, so the icon is set on the built rule itself.
        position.setIcon(DefaultStyles.LocationIconDefaults.drawableId);
        mSolutionRules.put(MPSolutionDisplayRule.POSITION_INDICATOR, position);
    }

    MPDisplayRule getDisplayRule(MPSolutionDisplayRule rule) {
        return mSolutionRules.get(rule);
    }

    /** The rule of the location type, or null for a type the solution has no rule for. */
    MPDisplayRule getTypeDisplayRule(String type) {
        return mTypeRules.get(type);
    }

    /**
     * The type is read only when the rule is first made: after ("a", "room"), a later ("a",
     * "office") returns the same rule, still parented on the room rule.
     */
    MPDisplayRule getLocationDisplayRule(String locationId, String type) {
        return mLocationRules.computeIfAbsent(locationId, id -> {
            MPDisplayRule parent = getTypeDisplayRule(type);
            // The empty immutable rule sets nothing, so every value comes from the parent until it
            // is set on this rule; a type with no rule falls back to the root.
            return new MPDisplayRule(new MPImmutableDisplayRule(), id, new WeakReference<>(parent != null ? parent : mRoot));
        });
    }

    /**
     * Icons and labels are visible by default, while badges and both model kinds start hidden; the
     * label text is the "{{name}}" template with max width 0.
     */
    private static MPImmutableDisplayRule createDefaults() {
        return new MPImmutableDisplayRule.Builder("default", new MPImmutableDisplayRule())
                .setVisible(true).setZoomFrom(ZOOM_FROM).setZoomTo(ZOOM_TO)
                .setIconSize(DefaultStyles.defaultIconSize).setIconScale(DefaultStyles.ScaleDefaults.scale)
                .setIconPlacement(DefaultStyles.defaultIconPlacement).setIconVisible(true)
                .setLabel("{{name}}").setLabelType(DefaultStyles.defaultLabelType).setLabelMaxWidth(0).setLabelVisible(true)
                .setLabelZoomFrom(ZOOM_FROM).setLabelZoomTo(ZOOM_TO)
                .setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(new MPLabelStyleDisplayRule())
                        .setTextSize(12).setTextColor("#000000").setTextOpacity(1f).setHaloColor("#FFFFFF")
                        .setHaloWidth(1).setHaloBlur(1).setBearing(0f)
                        .setPosition(DefaultStyles.LabelGraphicDefaults.position).build())
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(new MPBadgeDisplayRule())
                        .setFillColor("#FFFFFF").setStrokeColor("#000000").setStrokeWidth(1f).setRadius(4)
                        .setScale(DefaultStyles.ScaleDefaults.scale).setBadgePosition(DefaultStyles.BadgeDefaults.position)
                        .setVisible(false).setZoomFrom(ZOOM_FROM).setZoomTo(ZOOM_TO).build())
                .setPolygonDisplayRule(StyleSettings.defaults())
                .setExtrusionDisplayRule(ExtrusionStyle.createDefault())
                .setWallDisplayRule(ExtrusionStyle.createDefault())
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(new Model2DDisplayRule())
                        .setWidthMeters(0d).setHeightMeters(0d).setBearing(0d)
                        .setVisible(false).setZoomFrom(ZOOM_FROM).setZoomTo(ZOOM_TO).build())
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(new Model3DDisplayRule())
                        .setRotationX(0f).setRotationY(0f).setRotationZ(0f).setScale(DefaultStyles.ScaleDefaults.scale)
                        .setVisible(false).setZoomFrom(ZOOM_FROM).setZoomTo(ZOOM_TO).build())
                .build();
    }
}
