package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.webkit.URLUtil;

import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;

/**
 * A MPDisplayRule object exposes properties that controls the visual display of the MPLocation data in a QuadaRix Map.<br/>
 */

@SuppressWarnings("unused")
public class MPDisplayRule implements IDisplayRule {
    /**
     * The lock is static, so every MPDisplayRule instance shares it. Icon loading and icon
     * callbacks are serialized across all rules, not only within one rule.
     */
    private final static Object lock = new Object();

    /**
     * Values set through this rule's setters and applyOptions. Every getter checks this layer
     * first, so an override always wins over defaultRule and over the parent. It is replaced with
     * a new immutable instance on each change and never mutated in place.
     */
    @NonNull private MPImmutableDisplayRule ruleOverride = new MPImmutableDisplayRule();
    /**
     * The second lookup layer, consulted only when the override leaves a value null.
     */
    @NonNull private MPImmutableDisplayRule defaultRule = new MPImmutableDisplayRule();
    /**
     * The third lookup layer. A WeakReference wrapping null means "no parent", and hasParent()
     * relies on the reference itself never being null. The weak reference keeps this rule from
     * holding its parent in memory.
     */
    private WeakReference<MPDisplayRule> parentRef;

    private String id;
    private IconSource icon;
    /**
     * iconPath, labelImage, model2DPath and model3DPath start empty rather than null because their
     * getters call isEmpty() on them directly. They are filled in asynchronously by the cache
     * callbacks.
     */
    private String iconPath = "";
    private String labelImage = "";
    private String model2DPath = "";
    private String model3DPath = "";

    /**
     * Holds at most one pending icon request. A second getIconAsync call made before the icon is
     * ready replaces the first caller's callback.
     */
    private OnResultAndDataReadyListener<Bitmap> iconCallback;
    private boolean validationEnabled = true;

    /**
     * This exact instance must be used both to add and to remove the graphic listener, so it is
     * created once per rule. A fresh lambda would not match on removal.
     */
    private MPReadyListener graphicChangedListener = MPDisplayRule.this::loadLabelImage;

    MPDisplayRule(@NonNull MPImmutableDisplayRule defaultRule, String id, WeakReference<MPDisplayRule> parent) {
        this(defaultRule, parent);
        this.id = id;
    }

    /**
     * defaultRule must be assigned before the icon and the loads below, because every getter they
     * use reads it. This constructor does not call validate.
     */
    MPDisplayRule(@NonNull MPImmutableDisplayRule defaultRule, WeakReference<MPDisplayRule> parent) {
        this.defaultRule = defaultRule;

        this.parentRef = parent;
        this.id = defaultRule.getId();

        // An icon source is created only from a default URL. A rule without one has no icon until
        // a setter provides it.
        if (this.defaultRule.getIconUrl() != null) {
            this.icon = new IconSource(this.defaultRule.getIconUrl());
            refreshIcon();
        }

        // Each load is asynchronous; the path fields stay empty until the matching cache callback
        // succeeds.
        loadModel2D();
        loadLabelImage();
        loadModel3D();
    }

    /**
     * The flag is cleared after the delegated constructor has finished, so that constructor runs
     * with the default value. The skipValidation argument itself is not read; any call to this
     * constructor disables validation.
     */
    MPDisplayRule(@NonNull MPImmutableDisplayRule defaultRule, WeakReference<MPDisplayRule> parent, boolean skipValidation) {
        this(defaultRule, parent);
        this.validationEnabled = false;
    }

    /**
     * A standalone rule with no parent, so lookups end at defaultRule.
     */
    MPDisplayRule(@NonNull MPImmutableDisplayRule defaultRule) {
        this(defaultRule, new WeakReference<>(null));
    }

    // Copies the given rule, attaching it to a new parent
    MPDisplayRule(@NonNull MPDisplayRule originalRule, WeakReference<MPDisplayRule> newParent) {
        // The delegated constructor starts loads based on the original's defaults before the
        // override is copied. Loads that depend on override values are not repeated here; the
        // resolved paths are copied from the original instead.
        this(originalRule.defaultRule, originalRule.id, newParent);
        // The immutable override instance is shared with the original, not copied. Later setter
        // calls on either rule replace only that rule's own reference.
        this.ruleOverride = originalRule.ruleOverride;
        this.icon = originalRule.icon;

        this.iconPath = originalRule.iconPath;
        this.labelImage = originalRule.labelImage;
        this.model2DPath = originalRule.model2DPath;
        this.model3DPath = originalRule.model3DPath;

        // A pending icon callback is carried over, so it may be completed by either rule's icon
        // listener.
        this.iconCallback = originalRule.iconCallback;
        this.validationEnabled = originalRule.validationEnabled;
    }

    /**
     * A rule created with an id and no parent. Inherited values then stop at the empty default
     * rule.
     */
    public MPDisplayRule(@NonNull String id, @Nullable MPDisplayRuleOptions options) {
        this(id, new WeakReference<>(null), options);
    }

    public MPDisplayRule(@NonNull String id, WeakReference<MPDisplayRule> parent) {
        this(id, parent, null);
    }

    /**
     * defaultRule here is still the empty instance from the field initializer. All values
     * therefore come from the options or from the parent.
     */
    public MPDisplayRule(@NonNull String id, @Nullable WeakReference<MPDisplayRule> parent, MPDisplayRuleOptions options) {
        this.id = id;
        this.parentRef = parent != null ? parent : new WeakReference<>(null);

        // applyOptions runs validate, so an invalid option set is reported during construction
        // unless validation is off.
        if (options != null) {
            applyOptions(options);
        }

        // A source is created only when applyOptions did not already supply an icon; its URL comes
        // from the options' rule or from the parent.
        if (this.icon == null && getIconUrl() != null) {
            this.icon = new IconSource(getIconUrl());
            refreshIcon();
        }
        loadModel2D();
        loadLabelImage();
        loadModel3D();
    }

    public MPDisplayRule(@NonNull String id) {
        this(id, (MPDisplayRuleOptions) null);
    }

    /**
     * Boolean.FALSE.equals is used so that a null condition passes rather than failing or
     * unboxing.
     */
    private void assertCondition(Boolean condition, String message) throws AssertionError {
        if (Boolean.FALSE.equals(condition)) {
            throw new AssertionError(message);
        }
    }

    /**
     * Each check is wrapped separately so that a null found while unboxing becomes a
     * NullPointerException naming the field. validate() then turns that into one message. The
     * checks stop at the first failure.
     */
    private void validateIconAndLabel() throws NullPointerException, AssertionError {
        try {
            // Comparing two Float objects with <= unboxes them, so a null zoom value anywhere in
            // the lookup chain ends up in the catch.
            assertCondition(getZoomFrom() <= getZoomTo(), "ZoomFrom is larger than ZoomTo: " + getZoomFrom() + ">" + getZoomTo());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Zoom values are null");
        }

        try {
            assertCondition(getLabelZoomFrom() <= getLabelZoomTo(), "LabelZoomFrom is larger than LabelZoomTo: " + getLabelZoomFrom() + ">" + getLabelZoomTo());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Label zoom values are null");
        }

        try {
            // An empty id fails the assertion; a null id fails through the catch.
            assertCondition(!this.getId().isEmpty(), "Display Rule ID is invalid: " + this.getId());
        } catch (NullPointerException exception) {
            throw new NullPointerException("ID is null");
        }

        try {
            // A missing icon URL is not an invalid one.
            assertCondition(getIconUrl() == null || URLUtil.isValidUrl(getIconUrl()), "Display Rule icon URL is not a valid URL: " + getIconUrl());
        } catch (NullPointerException exception) {
            throw new NullPointerException("iconUrl is null");
        }

        try {
            // Because of the "||", this passes whenever any icon URL or icon source is present,
            // whatever the visibility value.
            assertCondition((this.getIconUrl() != null || this.icon != null) || this.isIconVisible(), "Icon is visible but no icon has been set");
        } catch (NullPointerException exception) {
            throw new NullPointerException("Icon visibility is null");
        }

        try {
            assertCondition(this.getLabelMaxWidth() >= 0, "LabelMaxWidth is negative: " + this.getLabelMaxWidth());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Label max width is null");
        }

        try {
            // The size checks apply only once an icon has been resolved to a non-empty path.
            assertCondition((this.iconPath == null || this.iconPath.isEmpty()) || this.getIconHeightPx() >= 0, "Icon is set but IconHeight is 0 or negative: " + this.getIconHeightPx());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Icon height is null");
        }

        try {
            assertCondition((this.iconPath == null || this.iconPath.isEmpty()) || this.getIconWidthPx() >= 0, "Icon is set but IconWidth is 0 or negative: " + this.getIconWidthPx());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Icon width is null");
        }
    }

    /**
     * Same per-field null mapping as validateIconAndLabel, applied to the polygon values.
     */
    private void validatePolygon() throws NullPointerException, AssertionError {
        try {
            assertCondition(this.getPolygonZoomFrom() <= this.getPolygonZoomTo(), "Polygon's ZoomFrom is larger than ZoomTo:" + this.getPolygonZoomFrom() + ">" + this.getPolygonZoomTo());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Polygon zoom values are null");
        }

        try {
            assertCondition(getPolygonStrokeWidth() >= 0, "Polygon's StrokeWidth is negative:" + getPolygonStrokeWidth());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Polygon stroke width is null");
        }

        // Color.parseColor throws IllegalArgumentException for unknown formats. That exception is
        // turned into an assertion failure so that validate() handles it like any other rule.
        try {
            Color.parseColor(getPolygonFillColor());
        } catch (IllegalArgumentException exception) {
            assertCondition(Boolean.FALSE, "Polygon's FillColor is not a valid color:" + getPolygonFillColor());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Polygon fill color is null");
        }

        try {
            Color.parseColor(getPolygonStrokeColor());
        } catch (IllegalArgumentException exception) {
            assertCondition(Boolean.FALSE, "Polygon's StrokeColor is not a valid color:" + getPolygonStrokeColor());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Polygon stroke color is null");
        }

        // The bounds are inclusive: 0 and 1 both pass, and 1.01 fails.
        try {
            assertCondition(0f <= this.getPolygonFillOpacity()
                    && 1f >= this.getPolygonFillOpacity(), "Polygon's FillOpacity is outside bounds 0>=i>=1:" + this.getPolygonFillOpacity());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Polygon fill opacity is null");
        }

        try {
            assertCondition(0f <= this.getPolygonStrokeOpacity()
                    && 1f >= this.getPolygonStrokeOpacity(), "Polygon's StrokeOpacity is outside bounds 0>=i>=1:" + this.getPolygonStrokeOpacity());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Polygon stroke opacity is null");
        }
    }

    private void validateWall() throws NullPointerException, AssertionError {
        try {
            assertCondition(this.getWallZoomFrom() <= this.getWallZoomTo(), "Wall's ZoomFrom is larger than ZoomTo:" + this.getWallZoomFrom() + ">" + this.getWallZoomTo());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Wall zoom values are null");
        }

        try {
            Color.parseColor(getWallColor());
        } catch (IllegalArgumentException exception) {
            assertCondition(Boolean.FALSE, "Wall's color is not a valid color:" + getWallColor());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Wall color is null");
        }

        try {
            assertCondition(0f <= this.getWallHeight(), "Wall height is  negative:" + this.getWallHeight());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Wall height is null");
        }
    }

    /**
     * Unlike the other groups, a null model here is tolerated; the catch below does nothing.
     */
    private void validateModel2D() throws NullPointerException, AssertionError {
        try {
            assertCondition((this.getModel2DModel() != null) == !this.getModel2DModel().isEmpty(), "2D model URI is empty");
        } catch (NullPointerException exception) {
            // A missing 2D model is not an error
        }
        try {
            assertCondition(this.getModel2DModel() != null || !this.isModel2DVisible(), "2D model is visible but no model has been set");
        } catch (NullPointerException exception) {
            throw new NullPointerException("2D model visibility is null");
        }

        try {
            assertCondition(this.getModel2DZoomFrom() <= this.getModel2DZoomTo(), "2D model ZoomFrom is larger than ZoomTo:" + this.getModel2DZoomFrom() + ">" + this.getModel2DZoomTo());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Zoom values are null");
        }

        // Width and height are checked only when a model is set; a rule without a model skips
        // them.
        try {
            assertCondition(this.getModel2DModel() == null || this.getModel2DWidthMeters() >= 0, "2D model has been set but WidthMeters is 0 or negative: " + this.getModel2DWidthMeters());
        } catch (NullPointerException exception) {
            throw new NullPointerException("2D model width is null");
        }

        try {
            assertCondition(this.getModel2DModel() == null || this.getModel2DHeightMeters() >= 0, "2D model has been set but HeightMeters is 0 or negative: " + this.getModel2DHeightMeters());
        } catch (NullPointerException exception) {
            throw new NullPointerException("2D model height is null");

        }
    }

    private void validateExtrusion() throws NullPointerException, AssertionError {
        try {
            assertCondition(getExtrusionZoomFrom() <= getExtrusionZoomTo(), "Extrusion's ZoomFrom is larger than ZoomTo:" + getExtrusionZoomFrom() + ">" + getExtrusionZoomTo());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Extrusion zoom values are null");
        }

        try {
            Color.parseColor(getExtrusionColor());
        } catch (IllegalArgumentException exception) {
            assertCondition(Boolean.FALSE, "Extrusion's color is not a valid color:" + getExtrusionColor());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Extrusion color is null");
        }

        try {
            assertCondition(0f <= getExtrusionHeight(), "Extrusion height is  negative:" + getExtrusionHeight());
        } catch (NullPointerException exception) {
            throw new NullPointerException("Extrusion height is null");
        }
    }

    /**
     * The checks in this method apply to label-style colors, opacity, bearing and the optional
     * graphic.
     */
    private void validateLabelStyle() throws NullPointerException, AssertionError {
        try {
            Color.parseColor(getLabelStyleTextColor());
        } catch (IllegalArgumentException exception) {
            assertCondition(Boolean.FALSE, "LabelStyle's TextColor is not a valid color:" + getLabelStyleTextColor());
        } catch (NullPointerException exception) {
            throw new NullPointerException("LabelStyle text color is null");
        }

        try {
            assertCondition(0f <= this.getLabelStyleTextOpacity() && 1f >= this.getLabelStyleTextOpacity(), "LabelStyle's TextOpacity is outside bounds 0>=i>=1:" + this.getLabelStyleTextOpacity());
        } catch (NullPointerException exception) {
            throw new NullPointerException("LabelStyle text opacity is null");
        }

        try {
            Color.parseColor(getLabelStyleHaloColor());
        } catch (IllegalArgumentException exception) {
            assertCondition(Boolean.FALSE, "LabelStyle's HaloColor is not a valid color:" + getLabelStyleHaloColor());
        } catch (NullPointerException exception) {
            throw new NullPointerException("LabelStyle halo color is null");
        }

        // The bearing is accepted within the inclusive range 0 to 360.
        try {
            assertCondition(0f <= this.getLabelStyleBearing() && 360f >= this.getLabelStyleBearing(), "LabelStyle's Bearing is outside bounds 0>=i>=360:" + this.getLabelStyleBearing());
        } catch (NullPointerException exception) {
            throw new NullPointerException("LabelStyle bearing is null");
        }

        // The graphic checks run only when a graphic resolves. A rule without a graphic passes
        // this section.
        if (getLabelStyleGraphic() != null) {
            try {
                assertCondition(URLUtil.isValidUrl(getLabelStyleGraphic().getBackgroundImage()), "LabelStyle's graphic backgroundImage is not a valid URL: " + getLabelStyleGraphic().getBackgroundImage());
            } catch (NullPointerException exception) {
                throw new NullPointerException("LabelStyle graphic backgroundImage is null");
            }

            try {
                int[][] stretchX = getLabelStyleGraphic().getStretchX();
                // Each stretch group must be an exact [start, end] pair with start < end. For
                // example, {{2, 8}} passes, while {{8, 2}} or {{2}} fails.
                for (int[] group : stretchX) {
                    assertCondition(group.length == 2, "Encountered error in LabelStyle's graphic stretchX, the length of each stretch group must be 2: " + Arrays.toString(stretchX));
                    assertCondition(group[0] < group[1], "Encountered error in LabelStyle's graphic stretchX, the second value must be larger than the first value: " + Arrays.toString(stretchX));
                }
            } catch (NullPointerException exception) {
                throw new NullPointerException("LabelStyle graphic stretchX is null");
            }

            try {
                int[][] stretchY = getLabelStyleGraphic().getStretchY();
                for (int[] group : stretchY) {
                    assertCondition(group.length == 2, "Encountered error in LabelStyle's graphic stretchY, the length of each stretch group must be 2: " + Arrays.toString(stretchY));
                    assertCondition(group[0] < group[1], "Encountered error in LabelStyle's graphic stretchY, the second value must be larger than the first value: " + Arrays.toString(stretchY));
                }
            } catch (NullPointerException exception) {
                throw new NullPointerException("LabelStyle graphic stretchY is null");
            }

            try {
                // The content array must hold exactly four values.
                assertCondition(getLabelStyleGraphic().getContent().length == 4, "Encountered error in LabelStyle's graphic content, the length of the array must be 4:" + Arrays.toString(getLabelStyleGraphic().getContent()));
            } catch (NullPointerException exception) {
                throw new NullPointerException("LabelStyle graphic content is null");
            }
        }
    }

    /**
     * Runs the six check groups in order and stops at the first failure. When validation is
     * disabled, it always returns true.
     */
    private boolean validate() {
        if (validationEnabled) {
            try {
                validateIconAndLabel();
                validatePolygon();
                validateWall();
                validateExtrusion();
                validateModel2D();
                validateLabelStyle();
            } catch (NullPointerException | AssertionError exception) {
                // In developer mode an invalid rule throws IllegalStateException, which reaches
                // whoever called the setter. Otherwise the failure only shows as the false return
                // value.
                if (MPDebugLog.isDeveloperMode()) {
                    throw new IllegalStateException("Validation failed for display rule " + getId() + ": " + exception.getMessage());
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the parent of this MPDisplayRule
     *
     * @param parent New parent
     */
    void setParent(WeakReference<MPDisplayRule> parent) {
        this.parentRef = parent;
    }

    /**
     * Returns false both for "no parent" and for a parent that has been garbage collected. In
     * either case the lookup ends with null.
     */
    private boolean hasParent() {
        return this.parentRef.get() != null;
    }

    /**
     * Applies a set of(or singular) values to this rule.
     *
     * @param options the options to apply.
     */
    public void applyOptions(@NonNull MPDisplayRuleOptions options) {
        // The override keeps its own id across rebuilds. Merging copies over only the values the
        // options define.
        final String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).merge(options.getDisplayRule()).build();

        // An icon from the options replaces the current source and is loaded at once. Options
        // without an icon leave the existing source in place.
        if (options.icon != null) {
            this.icon = options.icon;
            refreshIcon();
        }
        // The result is ignored. The merged values stay stored even when validation fails outside
        // developer mode.
        this.validate();
    }

    /**
     * Get the fill color of the badge.
     *
     * @return the badge fill color.
     */
    @CheckResult
    @Override
    public String getBadgeFillColor() {
        // Lookup order used by every property getter in this class: override, then default, then
        // the parent's own getter, then null. Because the parent's getter follows the same order,
        // the lookup walks the whole ancestor chain.
        return (this.ruleOverride.getBadgeFillColor() != null)
                ? this.ruleOverride.getBadgeFillColor()
                : ((this.defaultRule.getBadgeFillColor() != null)
                ? this.defaultRule.getBadgeFillColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgeFillColor() : null));
    }

    /**
     * Get the position of the badge.
     *
     * @return the badge position.
     */
    @CheckResult
    @Override
    public MPBadgePosition getBadgePosition() {
        return (this.ruleOverride.getBadgePosition() != null)
                ? this.ruleOverride.getBadgePosition()
                : ((this.defaultRule.getBadgePosition() != null)
                ? this.defaultRule.getBadgePosition()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgePosition() : null));
    }

    /**
     * Get the radius of the badge.
     *
     * @return the badge radius.
     */
    @CheckResult
    @Override
    public Integer getBadgeRadius() {
        return (this.ruleOverride.getBadgeRadius() != null)
                ? this.ruleOverride.getBadgeRadius()
                : ((this.defaultRule.getBadgeRadius() != null)
                ? this.defaultRule.getBadgeRadius()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgeRadius() : null));
    }

    /**
     * Get the scale of the badge.
     *
     * @return the badge scale.
     */
    @CheckResult
    @Override
    public Float getBadgeScale() {
        return (this.ruleOverride.getBadgeScale() != null)
                ? this.ruleOverride.getBadgeScale()
                : ((this.defaultRule.getBadgeScale() != null)
                ? this.defaultRule.getBadgeScale()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgeScale() : null));
    }

    /**
     * Get the stroke color of the badge.
     *
     * @return the badge stroke color.
     */
    @CheckResult
    @Override
    public String getBadgeStrokeColor() {
        return (this.ruleOverride.getBadgeStrokeColor() != null)
                ? this.ruleOverride.getBadgeStrokeColor()
                : ((this.defaultRule.getBadgeStrokeColor() != null)
                ? this.defaultRule.getBadgeStrokeColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgeStrokeColor() : null));
    }

    /**
     * Get the stroke width of the badge.
     *
     * @return the badge stroke width.
     */
    @CheckResult
    @Override
    public Float getBadgeStrokeWidth() {
        return (this.ruleOverride.getBadgeStrokeWidth() != null)
                ? this.ruleOverride.getBadgeStrokeWidth()
                : ((this.defaultRule.getBadgeStrokeWidth() != null)
                ? this.defaultRule.getBadgeStrokeWidth()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgeStrokeWidth() : null));
    }

    /**
     * Get the value greater or equals of which the badge is visible.
     *
     * @return the badge zoom from value.
     */
    @CheckResult
    @Override
    public Float getBadgeZoomFrom() {
        return (this.ruleOverride.getBadgeZoomFrom() != null)
                ? this.ruleOverride.getBadgeZoomFrom()
                : ((this.defaultRule.getBadgeZoomFrom() != null)
                ? this.defaultRule.getBadgeZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgeZoomFrom() : null));
    }

    /**
     * Get the value lower or equals of which the badge is visible.
     *
     * @return the badge zoom to value.
     */
    @CheckResult
    @Override
    public Float getBadgeZoomTo() {
        return (this.ruleOverride.getBadgeZoomTo() != null)
                ? this.ruleOverride.getBadgeZoomTo()
                : ((this.defaultRule.getBadgeZoomTo() != null)
                ? this.defaultRule.getBadgeZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getBadgeZoomTo() : null));
    }

    /**
     * Get the extrusion color as a color string.
     *
     * @return the extrusion color.
     */
    @CheckResult
    @Override
    public String getExtrusionColor() {
        return (this.ruleOverride.getExtrusionColor() != null)
                ? this.ruleOverride.getExtrusionColor()
                : ((this.defaultRule.getExtrusionColor() != null)
                ? this.defaultRule.getExtrusionColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getExtrusionColor() : null));
    }

    /**
     * Get the extrusion height.
     *
     * @return the extrusion height.
     */
    @CheckResult
    @Override
    public Float getExtrusionHeight() {
        return (this.ruleOverride.getExtrusionHeight() != null)
                ? this.ruleOverride.getExtrusionHeight()
                : ((this.defaultRule.getExtrusionHeight() != null)
                ? this.defaultRule.getExtrusionHeight()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getExtrusionHeight() : null));
    }

    /**
     * Get the extrusion lightness factor.
     *
     * @return the extrusion lightness factor.
     */
    @CheckResult
    @Override
    public Float getExtrusionLightnessFactor() {
        return (this.ruleOverride.getExtrusionLightnessFactor() != null)
                ? this.ruleOverride.getExtrusionLightnessFactor()
                : ((this.defaultRule.getExtrusionLightnessFactor() != null)
                ? this.defaultRule.getExtrusionLightnessFactor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getExtrusionLightnessFactor() : null));
    }

    /**
     * Get the value greater or equals of which the extrusion is visible.
     *
     * @return the extrusion zoom from value.
     */
    @CheckResult
    @Override
    public Float getExtrusionZoomFrom() {
        return (this.ruleOverride.getExtrusionZoomFrom() != null)
                ? this.ruleOverride.getExtrusionZoomFrom()
                : ((this.defaultRule.getExtrusionZoomFrom() != null)
                ? this.defaultRule.getExtrusionZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getExtrusionZoomFrom() : null));
    }

    /**
     * Get the value lower or equals of which the extrusion is visible.
     *
     * @return the extrusion zoom to value.
     */
    @CheckResult
    @Override
    public Float getExtrusionZoomTo() {

        return (this.ruleOverride.getExtrusionZoomTo() != null)
                ? this.ruleOverride.getExtrusionZoomTo()
                : ((this.defaultRule.getExtrusionZoomTo() != null)
                ? this.defaultRule.getExtrusionZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getExtrusionZoomTo() : null));
    }

    /**
     * When no icon path exists yet, the callback is parked and this method returns.
     * iconReadyListener delivers it once a load finishes. Otherwise the cache is asked for the
     * icon at the current path.
     */
    public void getIconAsync(@NonNull OnResultAndDataReadyListener<Bitmap> iconCallback) {
        synchronized (lock) {
            if (this.iconPath.isEmpty()) {
                this.iconCallback = iconCallback;
                return;
            }
        }
        // This call is made outside the lock, so iconPath is read once more after the block above
        // has released it.
        IconCache.getInstance().getIconAsync(this.iconPath, (iconResult, error) -> iconCallback.onResult(iconResult.getIcon(), error));
    }

    /**
     * Get the location of the icon used when rendering a MPLocation.<br/>
     *
     * @return the icon location.
     */
    String getIconPath() {
        // Each call with a resolved path asks the cache to reload for the current scale and size.
        // The result is reported through the same iconReadyListener, which may rewrite iconPath.
        if (!iconPath.isEmpty()) {
            IconCache.getInstance().reloadForSize(iconPath, getIconScale(), getIconSize(), iconLoadListener());
            return iconPath;
        } else if (hasParent()) {
            return Objects.requireNonNull(this.parentRef.get()).getIconPath();
        }
        return "";
    }

    /**
     * Get the placement of the icon.
     *
     * @return the icon placement.
     */
    @CheckResult
    @Override
    public MPIconPlacement getIconPlacement() {
        return (this.ruleOverride.getIconPlacement() != null)
                ? this.ruleOverride.getIconPlacement() :
                ((this.defaultRule.getIconPlacement() != null)
                        ? this.defaultRule.getIconPlacement()
                        : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getIconPlacement() : null));
    }

    /**
     * Get icon scale.
     *
     * @return the icon scale.
     */
    @CheckResult
    @Override
    public Float getIconScale() {
        return (this.ruleOverride.getIconScale() != null)
                ? this.ruleOverride.getIconScale()
                : ((this.defaultRule.getIconScale() != null)
                ? this.defaultRule.getIconScale()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getIconScale() : null));
    }

    /**
     * The icon size must resolve before this is called. A null size fails the assert when
     * assertions are enabled, and otherwise fails on the next line.
     */
    Integer getIconHeightPx() {
        MPIconSize size = getIconSize();
        assert size != null;
        return DensityUtils.dpToPx(size.getHeight());
    }

    Integer getIconWidthPx() {
        MPIconSize size = getIconSize();
        assert size != null;
        return DensityUtils.dpToPx(size.getWidth());
    }

    /**
     * Get the iconSize to be used for the location marker's icon.
     *
     * @return the size of the icon.
     */
    @CheckResult
    @Override
    public MPIconSize getIconSize() {
        return (this.ruleOverride.getIconSize() != null)
                ? this.ruleOverride.getIconSize()
                : ((this.defaultRule.getIconSize() != null)
                ? this.defaultRule.getIconSize()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getIconSize() : null));
    }

    /**
     * Get the icon url
     *
     * @return the icon url.
     **/
    @CheckResult
    @Override
    public String getIconUrl() {
        return (this.ruleOverride.getIconUrl() != null)
                ? this.ruleOverride.getIconUrl()
                : ((this.defaultRule.getIconUrl() != null)
                ? this.defaultRule.getIconUrl()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getIconUrl() : null));
    }

    /**
     * Get the ID of the display rule.
     *
     * @return the ID of the display rule.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the label.
     *
     * @return the label.
     */
    @CheckResult
    @Override
    public String getLabel() {
        return (this.ruleOverride.getLabel() != null)
                ? this.ruleOverride.getLabel()
                : ((this.defaultRule.getLabel() != null)
                ? this.defaultRule.getLabel()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabel() : null));
    }

    /**
     * Get the max label width.
     *
     * @return the max label width.
     */
    @CheckResult
    @Override
    public Integer getLabelMaxWidth() {
        return (this.ruleOverride.getLabelMaxWidth() != null)
                ? this.ruleOverride.getLabelMaxWidth()
                : ((this.defaultRule.getLabelMaxWidth() != null)
                ? this.defaultRule.getLabelMaxWidth()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelMaxWidth() : null));
    }

    @CheckResult
    @Override
    public Float getLabelStyleBearing() {
        return (this.ruleOverride.getLabelStyleBearing() != null)
                ? this.ruleOverride.getLabelStyleBearing()
                : ((this.defaultRule.getLabelStyleBearing() != null)
                ? this.defaultRule.getLabelStyleBearing()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleBearing() : null));
    }

    @CheckResult
    @Override
    public MPLabelGraphic getLabelStyleGraphic() {
        return (this.ruleOverride.getLabelStyleGraphic() != null)
                ? this.ruleOverride.getLabelStyleGraphic()
                : ((this.defaultRule.getLabelStyleGraphic() != null)
                ? this.defaultRule.getLabelStyleGraphic()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleGraphic() : null));
    }

    @CheckResult
    @Override
    public Integer getLabelStyleHaloBlur() {
        return (this.ruleOverride.getLabelStyleHaloBlur() != null)
                ? this.ruleOverride.getLabelStyleHaloBlur()
                : ((this.defaultRule.getLabelStyleHaloBlur() != null)
                ? this.defaultRule.getLabelStyleHaloBlur()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleHaloBlur() : null));
    }

    @CheckResult
    @Override
    public String getLabelStyleHaloColor() {
        return (this.ruleOverride.getLabelStyleHaloColor() != null)
                ? this.ruleOverride.getLabelStyleHaloColor()
                : ((this.defaultRule.getLabelStyleHaloColor() != null)
                ? this.defaultRule.getLabelStyleHaloColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleHaloColor() : null));
    }

    @CheckResult
    @Override
    public Integer getLabelStyleHaloWidth() {
        return (this.ruleOverride.getLabelStyleHaloWidth() != null)
                ? this.ruleOverride.getLabelStyleHaloWidth()
                : ((this.defaultRule.getLabelStyleHaloWidth() != null)
                ? this.defaultRule.getLabelStyleHaloWidth()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleHaloWidth() : null));
    }

    @CheckResult
    @Override
    public MPLabelPosition getLabelStylePosition() {
        return (this.ruleOverride.getLabelStylePosition() != null)
                ? this.ruleOverride.getLabelStylePosition()
                : ((this.defaultRule.getLabelStylePosition() != null)
                ? this.defaultRule.getLabelStylePosition()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStylePosition() : null));
    }

    @CheckResult
    @Override
    public String getLabelStyleTextColor() {
        return (this.ruleOverride.getLabelStyleTextColor() != null)
                ? this.ruleOverride.getLabelStyleTextColor()
                : ((this.defaultRule.getLabelStyleTextColor() != null)
                ? this.defaultRule.getLabelStyleTextColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleTextColor() : null));
    }

    @CheckResult
    @Override
    public Float getLabelStyleTextOpacity() {
        return (this.ruleOverride.getLabelStyleTextOpacity() != null)
                ? this.ruleOverride.getLabelStyleTextOpacity()
                : ((this.defaultRule.getLabelStyleTextOpacity() != null)
                ? this.defaultRule.getLabelStyleTextOpacity()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleTextOpacity() : null));

    }

    @CheckResult
    @Override
    public Integer getLabelStyleTextSize() {
        return (this.ruleOverride.getLabelStyleTextSize() != null)
                ? this.ruleOverride.getLabelStyleTextSize()
                : ((this.defaultRule.getLabelStyleTextSize() != null)
                ? this.defaultRule.getLabelStyleTextSize()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelStyleTextSize() : null));
    }

    /**
     * Get the label type.
     *
     * @return the label type.
     */
    @CheckResult
    @Override
    public MPLabelType getLabelType() {
        return (this.ruleOverride.getLabelType() != null)
                ? this.ruleOverride.getLabelType()
                : ((this.defaultRule.getLabelType() != null)
                ? this.defaultRule.getLabelType()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelType() : null));
    }

    /**
     * Get the zoom level greater or equal of which the label is visible.
     *
     * @return the Label zoom from.
     */
    @CheckResult
    @Override
    public Float getLabelZoomFrom() {
        return (this.ruleOverride.getLabelZoomFrom() != null)
                ? this.ruleOverride.getLabelZoomFrom()
                : ((this.defaultRule.getLabelZoomFrom() != null)
                ? this.defaultRule.getLabelZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelZoomFrom() : null));
    }

    /**
     * Get the zoom level lower or equals of which the label is visible.
     *
     * @return the Label zoom to.
     */
    @CheckResult
    @Override
    public Float getLabelZoomTo() {
        return (this.ruleOverride.getLabelZoomTo() != null)
                ? this.ruleOverride.getLabelZoomTo()
                : ((this.defaultRule.getLabelZoomTo() != null)
                ? this.defaultRule.getLabelZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getLabelZoomTo() : null));
    }

    /**
     * The same fallback as getIconPath, but without triggering a reload.
     */
    String getLabelImage() {
        if (!labelImage.isEmpty()) {
            return labelImage;
        } else if (hasParent()) {
            return Objects.requireNonNull(this.parentRef.get()).getLabelImage();
        }
        return "";
    }

    @CheckResult
    @Override
    public Double getModel2DBearing() {
        return (this.ruleOverride.getModel2DBearing() != null)
                ? this.ruleOverride.getModel2DBearing()
                : ((this.defaultRule.getModel2DBearing() != null)
                ? this.defaultRule.getModel2DBearing()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel2DBearing() : null));
    }

    @CheckResult
    @Override
    public Double getModel2DHeightMeters() {
        return (this.ruleOverride.getModel2DHeightMeters() != null)
                ? this.ruleOverride.getModel2DHeightMeters()
                : ((this.defaultRule.getModel2DHeightMeters() != null)
                ? this.defaultRule.getModel2DHeightMeters()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel2DHeightMeters() : null));
    }

    @CheckResult
    @Override
    public String getModel2DModel() {
        return (this.ruleOverride.getModel2DModel() != null)
                ? this.ruleOverride.getModel2DModel()
                : ((this.defaultRule.getModel2DModel() != null)
                ? this.defaultRule.getModel2DModel()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel2DModel() : null));
    }

    @CheckResult
    @Override
    public Double getModel2DWidthMeters() {
        return (this.ruleOverride.getModel2DWidthMeters() != null)
                ? this.ruleOverride.getModel2DWidthMeters()
                : ((this.defaultRule.getModel2DWidthMeters() != null)
                ? this.defaultRule.getModel2DWidthMeters()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel2DWidthMeters() : null));
    }

    @CheckResult
    @Override
    public Float getModel2DZoomFrom() {
        return (this.ruleOverride.getModel2DZoomFrom() != null)
                ? this.ruleOverride.getModel2DZoomFrom()
                : ((this.defaultRule.getModel2DZoomFrom() != null)
                ? this.defaultRule.getModel2DZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel2DZoomFrom() : null));
    }

    @CheckResult
    @Override
    public Float getModel2DZoomTo() {
        return (this.ruleOverride.getModel2DZoomTo() != null)
                ? this.ruleOverride.getModel2DZoomTo()
                : ((this.defaultRule.getModel2DZoomTo() != null)
                ? this.defaultRule.getModel2DZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel2DZoomTo() : null));
    }

    String getModel2DPath() {
        if (!model2DPath.isEmpty()) {
            return model2DPath;
        } else if (hasParent()) {
            return Objects.requireNonNull(this.parentRef.get()).getModel2DPath();
        }
        return "";
    }

    /**
     * Get the model URI.
     *
     * @return the model URI.
     */
    @CheckResult
    @Override
    public String getModel3DModel() {
        // Assumes both the override and the default always hold a non-null Model3D sub-rule; only
        // the inner values may be null.
        return (this.ruleOverride.getModel3DDisplayRule().getModel() != null)
                ? this.ruleOverride.getModel3DDisplayRule().getModel()
                : ((this.defaultRule.getModel3DDisplayRule().getModel() != null)
                ? this.defaultRule.getModel3DDisplayRule().getModel()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel3DModel() : null));
    }

    /**
     * Get the rotation of the 3D model around the X axis.
     *
     * @return the 3D Model Rotation on the X axis
     */
    @CheckResult
    @Override
    public Float getModel3DRotationX() {
        return (this.ruleOverride.getModel3DDisplayRule().getRotationX() != null)
                ? this.ruleOverride.getModel3DDisplayRule().getRotationX()
                : ((this.defaultRule.getModel3DDisplayRule().getRotationX() != null)
                ? this.defaultRule.getModel3DDisplayRule().getRotationX()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel3DRotationX() : null));
    }

    /**
     * Get the rotation of the 3D model around the Y axis.
     *
     * @return the 3D Model Rotation on the Y axis
     */
    @CheckResult
    @Override
    public Float getModel3DRotationY() {
        return (this.ruleOverride.getModel3DDisplayRule().getRotationY() != null)
                ? this.ruleOverride.getModel3DDisplayRule().getRotationY()
                : ((this.defaultRule.getModel3DDisplayRule().getRotationY() != null)
                ? this.defaultRule.getModel3DDisplayRule().getRotationY()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel3DRotationY() : null));
    }

    /**
     * Get the rotation of the 3D model around the Z axis.
     *
     * @return the 3D Model Rotation on the Z axis
     */
    @CheckResult
    @Override
    public Float getModel3DRotationZ() {
        return (this.ruleOverride.getModel3DDisplayRule().getRotationZ() != null)
                ? this.ruleOverride.getModel3DDisplayRule().getRotationZ()
                : ((this.defaultRule.getModel3DDisplayRule().getRotationZ() != null)
                ? this.defaultRule.getModel3DDisplayRule().getRotationZ()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel3DRotationZ() : null));
    }

    /**
     * Get the 3D Model Scale factor
     *
     * @return the scale factor for the 3D model
     */
    @CheckResult
    public Float getModel3DScale() {
        return (this.ruleOverride.getModel3DDisplayRule().getScale() != null)
                ? this.ruleOverride.getModel3DDisplayRule().getScale()
                : ((this.defaultRule.getModel3DDisplayRule().getScale() != null)
                ? this.defaultRule.getModel3DDisplayRule().getScale()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel3DScale() : null));
    }

    /**
     * Get the value greater or equal to which we should display the 3D model.
     *
     * @return the zoom from value.
     */
    @CheckResult
    @Override
    public Float getModel3DZoomFrom() {
        return (this.ruleOverride.getModel3DDisplayRule().getZoomFrom() != null)
                ? this.ruleOverride.getModel3DDisplayRule().getZoomFrom()
                : ((this.defaultRule.getModel3DDisplayRule().getZoomFrom() != null)
                ? this.defaultRule.getModel3DDisplayRule().getZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel3DZoomFrom() : null));
    }

    /**
     * Get the value lower or equal to which we should display the 3D model.
     *
     * @return the zoom to value.
     */
    @CheckResult
    @Override
    public Float getModel3DZoomTo() {
        return (this.ruleOverride.getModel3DDisplayRule().getZoomTo() != null)
                ? this.ruleOverride.getModel3DDisplayRule().getZoomTo()
                : ((this.defaultRule.getModel3DDisplayRule().getZoomTo() != null)
                ? this.defaultRule.getModel3DDisplayRule().getZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getModel3DZoomTo() : null));
    }

    String getModel3DPath() {
        if (!model3DPath.isEmpty()) {
            return model3DPath;
        } else if (hasParent()) {
            return Objects.requireNonNull(this.parentRef.get()).getModel3DPath();
        }
        return "";
    }

    /**
     * Get the polygon fill color.
     *
     * @return the fill color of the polygon.
     */
    @CheckResult
    @Override
    public String getPolygonFillColor() {
        return (this.ruleOverride.getPolygonFillColor() != null)
                ? this.ruleOverride.getPolygonFillColor()
                : ((this.defaultRule.getPolygonFillColor() != null)
                ? this.defaultRule.getPolygonFillColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonFillColor() : null));
    }

    /**
     * Get the opacity of the polygon.
     *
     * @return the opacity of the polygon (0 - 1f).
     */
    @CheckResult
    @Override
    public Float getPolygonFillOpacity() {
        return (this.ruleOverride.getPolygonFillOpacity() != null)
                ? this.ruleOverride.getPolygonFillOpacity()
                : ((this.defaultRule.getPolygonFillOpacity() != null)
                ? this.defaultRule.getPolygonFillOpacity()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonFillOpacity() : null));
    }

    /**
     * Get the polygon lightness factor
     *
     * @return the polygon lightness factor.
     */
    @CheckResult
    @Override
    public Float getPolygonLightnessFactor() {
        return (this.ruleOverride.getPolygonLightnessFactor() != null)
                ? this.ruleOverride.getPolygonLightnessFactor()
                : ((this.defaultRule.getPolygonLightnessFactor() != null)
                ? this.defaultRule.getPolygonLightnessFactor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonLightnessFactor() : null));
    }

    /**
     * Get the polygon stroke color.
     *
     * @return the color of the polygon stroke.
     */
    @CheckResult
    @Override
    public String getPolygonStrokeColor() {
        return (this.ruleOverride.getPolygonStrokeColor() != null)
                ? this.ruleOverride.getPolygonStrokeColor()
                : ((this.defaultRule.getPolygonStrokeColor() != null)
                ? this.defaultRule.getPolygonStrokeColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonStrokeColor() : null));
    }

    /**
     * Get the opacity of the polygon stroke.
     *
     * @return the opacity of the polygon stroke (0 - 1f).
     */
    @CheckResult
    @Override
    public Float getPolygonStrokeOpacity() {
        return (this.ruleOverride.getPolygonStrokeOpacity() != null)
                ? this.ruleOverride.getPolygonStrokeOpacity()
                : ((this.defaultRule.getPolygonStrokeOpacity() != null)
                ? this.defaultRule.getPolygonStrokeOpacity()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonStrokeOpacity() : null));
    }

    /**
     * Get the width of the polygon's stroke
     *
     * @return the stroke width.
     */
    @CheckResult
    @Override
    public Float getPolygonStrokeWidth() {
        return (this.ruleOverride.getPolygonStrokeWidth() != null)
                ? this.ruleOverride.getPolygonStrokeWidth()
                : ((this.defaultRule.getPolygonStrokeWidth() != null)
                ? this.defaultRule.getPolygonStrokeWidth()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonStrokeWidth() : null));
    }

    /**
     * Get the value greater or equals of which the polygon is displayed
     *
     * @return the zoom from level
     */
    @CheckResult
    @Override
    public Float getPolygonZoomFrom() {
        return (this.ruleOverride.getPolygonZoomFrom() != null)
                ? this.ruleOverride.getPolygonZoomFrom()
                : ((this.defaultRule.getPolygonZoomFrom() != null)
                ? this.defaultRule.getPolygonZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonZoomFrom() : null));
    }

    /**
     * Get the value lower or equals of which the polygon is displayed
     *
     * @return the zoom to level
     */
    @CheckResult
    @Override
    public Float getPolygonZoomTo() {
        return (this.ruleOverride.getPolygonZoomTo() != null)
                ? this.ruleOverride.getPolygonZoomTo()
                : ((this.defaultRule.getPolygonZoomTo() != null)
                ? this.defaultRule.getPolygonZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getPolygonZoomTo() : null));
    }

    /**
     * Get the color of the wall.
     *
     * @return the color of the wall.
     */
    @CheckResult
    @Override
    public String getWallColor() {
        return (this.ruleOverride.getWallColor() != null)
                ? this.ruleOverride.getWallColor()
                : ((this.defaultRule.getWallColor() != null)
                ? this.defaultRule.getWallColor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getWallColor() : null));
    }

    /**
     * Get the height of the wall.
     *
     * @return the wall height.
     */
    @CheckResult
    @Override
    public Float getWallHeight() {
        return (this.ruleOverride.getWallHeight() != null)
                ? this.ruleOverride.getWallHeight()
                : ((this.defaultRule.getWallHeight() != null)
                ? this.defaultRule.getWallHeight()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getWallHeight() : null));
    }

    /**
     * Get the wall lightness factor.
     *
     * @return the wall lightness factor.
     */
    @CheckResult
    @Override
    public Float getWallLightnessFactor() {
        return (this.ruleOverride.getWallLightnessFactor() != null)
                ? this.ruleOverride.getWallLightnessFactor()
                : ((this.defaultRule.getWallLightnessFactor() != null)
                ? this.defaultRule.getWallLightnessFactor()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getWallLightnessFactor() : null));
    }

    /**
     * Get the value greater or equals of which the wall is visible.
     *
     * @return the wall zoom from value.
     */
    @CheckResult
    @Override
    public Float getWallZoomFrom() {
        return (this.ruleOverride.getWallZoomFrom() != null)
                ? this.ruleOverride.getWallZoomFrom()
                : ((this.defaultRule.getWallZoomFrom() != null)
                ? this.defaultRule.getWallZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getWallZoomFrom() : null));
    }

    /**
     * Get the value lower or equals of which the wall is visible.
     *
     * @return the wall zoom to value.
     */
    @CheckResult
    @Override
    public Float getWallZoomTo() {
        return (this.ruleOverride.getWallZoomTo() != null)
                ? this.ruleOverride.getWallZoomTo()
                : ((this.defaultRule.getWallZoomTo() != null)
                ? this.defaultRule.getWallZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getWallZoomTo() : null));
    }

    @CheckResult
    @Override
    public Float getZoomFrom() {
        return (this.ruleOverride.getZoomFrom() != null)
                ? this.ruleOverride.getZoomFrom()
                : ((this.defaultRule.getZoomFrom() != null)
                ? this.defaultRule.getZoomFrom()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getZoomFrom() : null));
    }

    @CheckResult
    @Override
    public Float getZoomTo() {
        return (this.ruleOverride.getZoomTo() != null)
                ? this.ruleOverride.getZoomTo()
                : ((this.defaultRule.getZoomTo() != null)
                ? this.defaultRule.getZoomTo()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).getZoomTo() : null));
    }

    /**
     * Each bound is unboxed. If a zoom bound or visibility value resolves to null through the
     * whole chain, this throws NullPointerException instead of returning false.
     */
    final boolean isBadgeVisibleAt(float zoom) {
        return (zoom >= this.getBadgeZoomFrom()) && (zoom <= this.getBadgeZoomTo()) && this.isBadgeVisible();
    }

    final boolean isExtrusionVisibleAt(float zoom) {
        return this.isVisible() && (zoom >= this.getExtrusionZoomFrom()) && (zoom <= this.getExtrusionZoomTo()) && this.isExtrusionVisible();
    }

    /**
     * The icon check ignores isVisible(); the overall visibility gate is applied in isVisibleAt.
     */
    final boolean isIconVisibleAt(float zoom) {
        return (zoom >= this.getZoomFrom()) && (zoom <= this.getZoomTo()) && this.isIconVisible();
    }

    final boolean isLabelVisibleAt(float zoom) {
        return (zoom >= this.getLabelZoomFrom()) && (zoom <= this.getLabelZoomTo()) && this.isLabelVisible();
    }

    @CheckResult
    @Override
    public Boolean isModel2DVisible() {
        return (this.ruleOverride.isModel2DVisible() != null)
                ? this.ruleOverride.isModel2DVisible()
                : ((this.defaultRule.isModel2DVisible() != null)
                ? this.defaultRule.isModel2DVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isModel2DVisible() : null));
    }

    final boolean isModel2DVisibleAt(float zoom) {
        return this.isVisible() && (zoom >= this.getModel2DZoomFrom()) && (zoom <= this.getModel2DZoomTo()) && this.isModel2DVisible();
    }

    final boolean isModel3DVisibleAt(float zoom) {
        return (zoom >= this.getModel3DZoomFrom()) && (zoom <= this.getModel3DZoomTo()) && this.isModel3DVisible();
    }

    final boolean isPolygonVisibleAt(float zoom) {
        return zoom >= this.getPolygonZoomFrom() && zoom <= this.getPolygonZoomTo() && this.isPolygonVisible();
    }

    /**
     * The rule counts as visible at a zoom level when it is visible overall and at least one of
     * label, icon or badge is visible there. For example, a label range of 17 to 22 with the icon
     * hidden makes zoom 18 visible and zoom 16 not.
     */
    final boolean isVisibleAt(float zoom) {
        return this.isVisible() && (this.isLabelVisibleAt(zoom) || this.isIconVisibleAt(zoom) || this.isBadgeVisibleAt(zoom));
    }

    final boolean isWallVisibleAt(float zoom) {
        return this.isVisible() && (zoom >= this.getWallZoomFrom()) && (zoom <= this.getWallZoomTo()) && this.isWallVisible();
    }

    /**
     * The override layer is cleared and the icon source is rebuilt from the now-inherited URL; with
     * none, the rule has no icon of its own and shows its parent's. The loads run again so the
     * paths follow defaultRule and the parent. Paths loaded earlier stay set until a new load
     * succeeds.
     */
    public void reset() {
        this.ruleOverride = new MPImmutableDisplayRule();
        this.icon = getIconUrl() == null ? null : new IconSource(getIconUrl());
        if (this.icon == null) this.iconPath = "";
        refreshIcon();
        loadModel2D();
        loadLabelImage();
        loadModel3D();
    }

    /**
     * Set fill color for badge.
     *
     * @param color The color of the badge.
     */
    public void setBadgeFillColor(@NonNull String color) {
        // Setter pattern used throughout: rebuild the override with the same id, replacing one
        // sub-rule through its own builder so its other values are kept, then validate. The new
        // value is stored even if validation fails.
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setFillColor(color).build())
                .build();
        validate();
    }

    /**
     * Set position of badge in icon anchor.
     *
     * @param position The position of the badge.
     */
    public void setBadgePosition(@NonNull MPBadgePosition position) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setBadgePosition(position).build())
                .build();
        validate();
    }

    /**
     * Set radius of badge.
     *
     * @param radius The radius of the badge.
     */
    public void setBadgeRadius(@NonNull Integer radius) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setRadius(radius).build())
                .build();
        validate();
    }

    /**
     * Set scale of Badge.
     *
     * @param scale The scale of the badge.
     */
    public void setBadgeScale(@NonNull Float scale) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setScale(scale).build())
                .build();
        validate();
    }

    /**
     * Set stroke color for badge.
     *
     * @param color The color of the badge.
     */
    public void setBadgeStrokeColor(@NonNull String color) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setStrokeColor(color).build())
                .build();
        validate();
    }

    /**
     * Set width of badge stroke.
     *
     * @param width The width of the stroke.
     */
    public void setBadgeStrokeWidth(@NonNull Float width) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setStrokeWidth(width).build())
                .build();
        validate();
    }

    /**
     * Set if badge drawing is visible.
     *
     * @param isVisible Whether or not the badge is visible.
     */
    public void setBadgeVisible(@NonNull Boolean isVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setVisible(isVisible).build())
                .build();
        validate();
    }

    /**
     * Set the value greater or equal of the map zoom level to display the badge.
     *
     * @param zoomFrom The map zoom value.
     */
    public void setBadgeZoomFrom(@NonNull Float zoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setZoomFrom(zoomFrom).build())
                .build();
        validate();
    }

    /**
     * Set the value lower or equals of the map zoom level to display the badge.
     *
     * @param zoomTo The map zoom value.
     */
    public void setBadgeZoomTo(@NonNull Float zoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setBadgeDisplayRule(new MPBadgeDisplayRule.Builder(this.ruleOverride.getBadgeDisplayRule()).setZoomTo(zoomTo).build())
                .build();
        this.validate();
    }

    /**
     * Sets the color of the extrusion
     *
     * @param extrusionColor Color of the extrusion
     */
    public void setExtrusionColor(@NonNull String extrusionColor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setExtrusionDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getExtrusionDisplayRule()).setColor(extrusionColor).build())
                .build();
        this.validate();
    }

    /**
     * The color int is reduced to a 6-digit hex string, so any alpha in it is dropped.
     */
    public void setExtrusionColor(@ColorInt int extrusionColor) {
        setExtrusionColor(colorToHex(extrusionColor));
    }

    /**
     * Set the height of the extrusion.
     *
     * @param extrusionHeight The height of the extrusion.
     */
    public void setExtrusionHeight(@NonNull Float extrusionHeight) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setExtrusionDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getExtrusionDisplayRule()).setHeight(extrusionHeight).build())
                .build();
        this.validate();
    }

    /**
     * Set the lightness factor for the extrusion.
     *
     * @param lightnessFactor The lightness factor.
     */
    public void setExtrusionLightnessFactor(@NonNull Float lightnessFactor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setExtrusionDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getExtrusionDisplayRule()).setLightnessFactor(lightnessFactor).build())
                .build();
        this.validate();
    }

    /**
     * Set is extrusion drawing is visible.
     *
     * @param isVisible Whether or not the extrusion drawing is visible.
     */
    public void setExtrusionVisible(@NonNull Boolean isVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setExtrusionDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getExtrusionDisplayRule()).setVisible(isVisible).build())
                .build();
        this.validate();
    }

    /**
     * Set map zoom level value greater or equal to which the extrusion drawing should be visible
     *
     * @param zoomFrom Map zoom value.
     */
    public void setExtrusionZoomFrom(@NonNull Float zoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setExtrusionDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getExtrusionDisplayRule()).setZoomFrom(zoomFrom).build())
                .build();
        this.validate();
    }

    /**
     * Set map zoom level value lower or equal to which the extrusion drawing should be visible
     *
     * @param zoomTo Map zoom value.
     */
    public void setExtrusionZoomTo(@NonNull Float zoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setExtrusionDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getExtrusionDisplayRule()).setZoomTo(zoomTo).build())
                .build();
        validate();
    }

    /**
     * The work is done under the shared lock, so it does not interleave with iconReadyListener.
     * Each branch resizes to the resolved icon size when one exists. Every result is reported
     * through iconReadyListener, which sets iconPath.
     */
    private void refreshIcon() {
        synchronized (lock) {
            if (this.icon == null) return;
            // Index of the icon source kind: bitmap, url, resource, drawable
            switch (IconSourceType.ordinal(icon.bitmap != null ? 1 : icon.url != null ? 2 : icon.resourceId != null ? 3 : icon.drawable != null ? 4 : 5)) {
                case 0:
                    assert this.icon.bitmap != null;
                    if (getIconSize() != null) {
                        IconCache.getInstance().scaleBitmapTo(this.icon.bitmap, getIconWidthPx(), getIconHeightPx(), getIconScale(), iconLoadListener());
                    } else {
                        IconCache.getInstance().scaleBitmap(this.icon.bitmap, getIconScale(), iconLoadListener());
                    }
                    break;
                case 1:
                    assert this.icon.url != null;
                    if (getIconSize() != null) {
                        IconCache.getInstance().loadIconFromUrl(this.icon.url, getIconWidthPx(), getIconHeightPx(), 1, getIconScale(), iconLoadListener());
                    } else {
                        // Without a resolved size, URL icons load at the default icon size
                        // converted from dp to px, rather than at their natural size.
                        MPIconSize size = DefaultStyles.defaultIconSize;
                        IconCache.getInstance().loadIconFromUrl(this.icon.url, DensityUtils.dpToPx(size.getWidth()), DensityUtils.dpToPx(size.getHeight()), 1, getIconScale(), iconLoadListener());
                    }
                    break;
                case 2:
                    assert this.icon.resourceId != null;
                    assert this.icon.color != null;
                    if (getIconSize() != null) {
                        IconCache.getInstance().createSizedIconFromResource(this.icon.resourceId, this.icon.color, getIconWidthPx(), getIconHeightPx(), getIconScale(), iconLoadListener());
                    } else {
                        IconCache.getInstance().createIconFromResource(this.icon.resourceId, this.icon.color, getIconScale(), iconLoadListener());
                    }
                    break;
                case 3:
                    assert this.icon.drawable != null;
                    assert this.icon.color != null;
                    if (getIconSize() != null) {
                        IconCache.getInstance().createSizedIconFromDrawable(this.icon.drawable, this.icon.color, getIconWidthPx(), getIconHeightPx(), getIconScale(), iconLoadListener());
                    } else {
                        IconCache.getInstance().createIconFromDrawable(this.icon.drawable, this.icon.color, getIconScale(), iconLoadListener());
                    }
                    break;
            }
        }
    }

    /**
     * Set the icon.
     *
     * @param icon The icon as an url.
     */
    public void setIcon(@NonNull String icon) {
        String id = this.ruleOverride.getId();
        // The override's URL is written first, so that getIconUrl below returns it. An override
        // URL wins over the default and the parent.
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setIcon(icon).build();

        this.icon = new IconSource(this.getIconUrl());
        refreshIcon();
    }

    public void setIcon(int resourceId) {
        // A color of 0 is passed when the caller gives none.
        this.icon = new IconSource(resourceId, 0);
        refreshIcon();
    }

    public void setIcon(int resourceId, int color) {
        this.icon = new IconSource(resourceId, color);
        refreshIcon();
    }

    public void setIcon(int resourceId, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // the icon source is replaced.
        this.icon = new IconSource(resourceId, Color.parseColor(color));
        refreshIcon();
    }

    public void setIcon(Drawable drawable) {
        this.icon = new IconSource(drawable, 0);
        refreshIcon();
    }

    public void setIcon(Drawable drawable, int color) {
        this.icon = new IconSource(drawable, color);
        refreshIcon();
    }

    public void setIcon(Drawable drawable, String color) {
        this.icon = new IconSource(drawable, Color.parseColor(color));
        refreshIcon();
    }

    public void setIcon(Bitmap bitmap) {
        this.icon = new IconSource(bitmap);
        refreshIcon();
    }

    /**
     * Set the placement of the icon.
     *
     * @param placement to set position of icon.
     */
    public void setIconPlacement(@NonNull MPIconPlacement placement) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setIconPlacement(placement).build();
        this.validate();
    }

    /**
     * Set icon to be scaled with the factor.
     *
     * @param iconScale the factor to scale the icon with.
     */
    public void setIconScale(@NonNull Float iconScale) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setIconScale(iconScale).build();

        // A URL-based source is created lazily here, so a rule that inherited only a URL gets
        // rescaled. Any existing bitmap, resource or drawable source is kept.
        if (this.icon == null && this.getIconUrl() != null) {
            this.icon = new IconSource(this.getIconUrl());
        }
        // The icon is reloaded before validation, because validation reads the size of an already
        // resolved icon.
        refreshIcon();
        validate();
    }

    /**
     * Sets the size of the icon.
     *
     * @param width  the width of the icon.
     * @param height the height of the icon.
     */
    public void setIconSize(int width, int height) {
        String id = this.ruleOverride.getId();
        // Width and height are stored in dp; getIconWidthPx and getIconHeightPx convert them to
        // px.
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setIconSize(new MPIconSize(width, height)).build();
        if (this.icon == null && this.getIconUrl() != null) {
            this.icon = new IconSource(this.getIconUrl());
        }
        refreshIcon();
        this.validate();
    }

    /**
     * Set if the drawing of the icon should be visible.
     *
     * @param isVisible Whether or not the drawing of the icon should be visible.
     */
    public void setIconVisible(@NonNull Boolean isVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setIconVisible(isVisible).build();
        this.validate();
    }

    /**
     * Set the label.
     *
     * @param label the label.
     */
    public void setLabel(@NonNull String label) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setLabel(label).build();
        this.validate();
    }

    /**
     * Sets max label width.
     *
     * @param maxWidth The max width.
     */
    public void setLabelMaxWidth(@NonNull Integer maxWidth) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setLabelMaxWidth(maxWidth).build();
        this.validate();
    }

    /**
     * Sets the label style bearing
     *
     * @param labelStyleBearing The new bearing.
     */
    public void setLabelStyleBearing(@NonNull Float labelStyleBearing) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setBearing(labelStyleBearing).build())
                .build();
        this.validate();
    }

    /**
     * Sets the graphic for the label style.
     *
     * @param labelStyleGraphic the graphic to use, or null to remove it.
     */
    public void setLabelStyleGraphic(@Nullable MPLabelGraphic labelStyleGraphic) {
        // The listener is moved from the currently resolved graphic to the new one. The old
        // graphic may come from the default rule or the parent, not only from the override.
        MPLabelGraphic currentGraphic = this.getLabelStyleGraphic();
        if (currentGraphic != null) {
            currentGraphic.removeImageChangedListener(this.graphicChangedListener);
        }
        if (labelStyleGraphic != null) {
            labelStyleGraphic.addImageChangedListener(this.graphicChangedListener);
        }
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setGraphic(labelStyleGraphic).build())
                .build();
        // The label image is reloaded from the new graphic before validation. A null graphic
        // leaves the earlier labelImage in place.
        loadLabelImage();
        this.validate();
    }

    /**
     * Sets the pixel blur radius of the text's halo.
     *
     * @param labelStyleHaloBlur the halo radius.
     */
    public void setLabelStyleHaloBlur(@NonNull Integer labelStyleHaloBlur) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setHaloBlur(labelStyleHaloBlur).build())
                .build();
        this.validate();
    }

    /**
     * Sets the hex representation of the text's halo color.
     *
     * @param labelStyleHaloColor the text halo color.
     */
    public void setLabelStyleHaloColor(@NonNull String labelStyleHaloColor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setHaloColor(labelStyleHaloColor).build())
                .build();
        this.validate();
    }

    /**
     * Sets the pixel width of the text's halo.
     *
     * @param labelStyleHaloWidth the text's halo width.
     */
    public void setLabelStyleHaloWidth(@NonNull Integer labelStyleHaloWidth) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setHaloWidth(labelStyleHaloWidth).build())
                .build();
        this.validate();
    }

    /**
     * Sets the position of the label.
     *
     * @param labelStylePosition the position of the label.
     */
    public void setLabelStylePosition(@NonNull MPLabelPosition labelStylePosition) {
        String id = this.ruleOverride.getId();

        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).
                setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setPosition(labelStylePosition).build())
                .build();
        this.validate();
    }

    /**
     * Sets the hex representation of the text color.
     *
     * @param labelStyleTextColor text color of the label (hex).
     */
    public void setLabelStyleTextColor(@NonNull String labelStyleTextColor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).
                setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setTextColor(labelStyleTextColor).build())
                .build();
        this.validate();
    }

    public void setLabelStyleTextColor(@ColorInt int labelStyleTextColor) {
        setLabelStyleTextColor(colorToHex(labelStyleTextColor));
    }

    /**
     * Sets the opacity for the text, where 1 represents 100%.
     *
     * @param labelStyleTextOpacity The opacity of the text of the label.
     */
    public void setLabelStyleTextOpacity(@NonNull Float labelStyleTextOpacity) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).
                setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setTextOpacity(labelStyleTextOpacity).build())
                .build();
        this.validate();
    }

    /**
     * Sets the text size of the label.
     *
     * @param labelStyleTextSize the text size.
     */
    public void setLabelStyleTextSize(@NonNull Integer labelStyleTextSize) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).
                setLabelStyleDisplayRule(new MPLabelStyleDisplayRule.Builder(this.ruleOverride.getLabelStyleDisplayRule()).setTextSize(labelStyleTextSize).build())
                .build();
        this.validate();
    }

    /**
     * Sets label type as one of the MPLabelType types.
     *
     * @param labelType the label type.
     */
    public void setLabelType(@NonNull MPLabelType labelType) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setLabelType(labelType).build();
        this.validate();
    }

    /**
     * Set if the drawing of labels should be visible.
     *
     * @param isVisible Whether or not the drawing of labels should be visible.
     */
    public void setLabelVisible(@NonNull Boolean isVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setLabelVisible(isVisible).build();
        this.validate();
    }

    /**
     * Set map zoom level value greater or equal to when the label should be visible
     *
     * @param labelZoomFrom Map zoom value.
     */
    public void setLabelZoomFrom(@NonNull Float labelZoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setLabelZoomFrom(labelZoomFrom).build();
        this.validate();
    }

    /**
     * Set map zoom level value lower or equal to when the label should be visible
     *
     * @param labelZoomTo Map zoom value.
     */
    public void setLabelZoomTo(@NonNull Float labelZoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setLabelZoomTo(labelZoomTo).build();
        this.validate();
    }

    /**
     * Sets the bearing of the 2D model in degrees.
     *
     * @param model2DBearing The bearing in degrees.
     */
    public void setModel2DBearing(@NonNull Double model2DBearing) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(this.ruleOverride.getModel2DDisplayRule()).setBearing(model2DBearing).build())
                .build();
        this.validate();
    }

    /**
     * Set the height of the 2D model in meters.
     *
     * @param model2DHeightInMeters The height of the the model.
     */
    public void setModel2DHeightMeters(@NonNull Double model2DHeightInMeters) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(this.ruleOverride.getModel2DDisplayRule()).setHeightMeters(model2DHeightInMeters).build())
                .build();
        this.validate();
    }

    /**
     * Set the URI pointing towards the model
     *
     * @param model2DUri the URI of the 2D model.
     */
    public void setModel2DModel(@NonNull String model2DUri) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(this.ruleOverride.getModel2DDisplayRule()).setModel(model2DUri).build())
                .build();
        loadModel2D();
        this.validate();
    }

    /**
     * Set if the 2D model drawn;
     *
     * @param modelVisible whether or not the 2D model is drawn.
     */
    public void setModel2DVisible(@NonNull Boolean modelVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(this.ruleOverride.getModel2DDisplayRule()).setVisible(modelVisible).build())
                .build();
        this.validate();
    }

    /**
     * Set the width of the model in meters.
     *
     * @param model2DWidthInMeters the width of the model.
     */
    public void setModel2DWidthMeters(@NonNull Double model2DWidthInMeters) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(this.ruleOverride.getModel2DDisplayRule()).setWidthMeters(model2DWidthInMeters).build())
                .build();
        this.validate();
    }

    /**
     * Set the value greater or equals of the map zoom level that the 2D model should appear.
     *
     * @param model2DZoomFrom The map zoom value.
     */
    public void setModel2DZoomFrom(@NonNull Float model2DZoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(this.ruleOverride.getModel2DDisplayRule()).setZoomFrom(model2DZoomFrom).build())
                .build();
        this.validate();
    }

    /**
     * Set the value lower or equals of the map zoom level that the 2D model should appear.
     *
     * @param model2DZoomTo The map zoom value.
     */
    public void setModel2DZoomTo(@NonNull Float model2DZoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel2DDisplayRule(new Model2DDisplayRule.Builder(this.ruleOverride.getModel2DDisplayRule()).setZoomTo(model2DZoomTo).build())
                .build();
        this.validate();
    }

    /**
     * Set the URI pointing towards the model
     *
     * @param model3DUri the URI of the 3D model.
     */
    public void setModel3DModel(@NonNull String model3DUri) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setModel(model3DUri).build())
                .build();
        loadModel3D();
        this.validate();
    }

    /**
     * Set the rotation of the 3D model around the x-axis in degrees.
     *
     * @param rotationX the rotation in degrees.
     */
    public void setModel3DRotationX(@NonNull Float rotationX) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setRotationX(rotationX).build())
                .build();
        this.validate();
    }

    /**
     * Set the rotation of the 3D model around the y-axis in degrees.
     *
     * @param rotationY the rotation in degrees.
     */
    public void setModel3DRotationY(@NonNull Float rotationY) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setRotationY(rotationY).build())
                .build();
        this.validate();
    }

    /**
     * Set the rotation of the 3D model around the z-axis in degrees.
     *
     * @param rotationZ the rotation in degrees.
     */
    public void setModel3DRotationZ(@NonNull Float rotationZ) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setRotationZ(rotationZ).build())
                .build();
        this.validate();
    }

    /**
     * Set a scale factor for the 3D model.
     *
     * @param scale the scale factor.
     */
    public void setModel3DScale(@NonNull Float scale) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setScale(scale).build())
                .build();
        this.validate();
    }

    /**
     * Set if the 3D model drawn;
     *
     * @param modelVisible whether or not the 3D model is drawn.
     */
    public void setModel3DVisible(@NonNull Boolean modelVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setVisible(modelVisible).build())
                .build();
        this.validate();
    }

    /**
     * Set the value greater or equals of the map zoom level that the 3D model should appear.
     *
     * @param model3DZoomFrom The map zoom value.
     */
    public void setModel3DZoomFrom(@NonNull Float model3DZoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setZoomFrom(model3DZoomFrom).build())
                .build();
        this.validate();
    }

    /**
     * Set the value lower or equals of the map zoom level that the 3D model should appear.
     *
     * @param model3DZoomTo The map zoom value.
     */
    public void setModel3DZoomTo(@NonNull Float model3DZoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setModel3DDisplayRule(new Model3DDisplayRule.Builder(this.ruleOverride.getModel3DDisplayRule()).setZoomTo(model3DZoomTo).build())
                .build();
        this.validate();
    }

    /**
     * Set the fill color of the polygon.
     *
     * @param polygonFillColor the fill color.
     */
    public void setPolygonFillColor(String polygonFillColor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setFillColor(polygonFillColor).build())
                .build();
        this.validate();
    }

    /**
     * Set the fill opacity of the polygon.
     *
     * @param polygonFillOpacity the fill opacity.
     */
    public void setPolygonFillOpacity(Float polygonFillOpacity) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setFillOpacity(polygonFillOpacity).build())
                .build();
        this.validate();
    }

    /**
     * Set the lightness factor of the polygon.
     *
     * @param polygonLightnessFactor the lightness factor.
     */
    public void setPolygonLightnessFactor(Float polygonLightnessFactor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setLightnessFactor(polygonLightnessFactor).build())
                .build();
        this.validate();
    }

    /**
     * Set the stroke color of the polygon.
     *
     * @param polygonStrokeColor the stroke color.
     */
    public void setPolygonStrokeColor(String polygonStrokeColor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setStrokeColor(polygonStrokeColor).build())
                .build();
        this.validate();
    }

    /**
     * Set the stroke opacity of the polygon.
     *
     * @param polygonStrokeOpacity the stroke opacity.
     */
    public void setPolygonStrokeOpacity(Float polygonStrokeOpacity) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setStrokeOpacity(polygonStrokeOpacity).build())
                .build();
        this.validate();
    }

    /**
     * Set the stroke width of the polygon.
     *
     * @param polygonStrokeWidth the stroke width.
     */
    public void setPolygonStrokeWidth(Float polygonStrokeWidth) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setStrokeWidth(polygonStrokeWidth).build())
                .build();
        this.validate();
    }

    /**
     * Set if the polygon is drawn.
     *
     * @param isVisible whether or not the polygon is drawn.
     */
    public void setPolygonVisible(Boolean isVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setVisible(isVisible).build())
                .build();
        this.validate();
    }

    /**
     * Set the value greater or equals of the map zoom level that the polygon should appear.
     *
     * @param polygonZoomFrom The map zoom value.
     */
    public void setPolygonZoomFrom(Float polygonZoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setZoomFrom(polygonZoomFrom).build())
                .build();
        this.validate();
    }

    /**
     * Set the value lower or equals of the map zoom level that the polygon should appear.
     *
     * @param polygonZoomTo The map zoom value.
     */
    public void setPolygonZoomTo(Float polygonZoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setPolygonDisplayRule(new StyleSettings.Builder(this.ruleOverride.getPolygonDisplayRule()).setZoomTo(polygonZoomTo).build())
                .build();
        this.validate();
    }

    /**
     * Starts the 3D model load only for a non-empty URI. model3DPath is updated only on success,
     * so a failure keeps the previous path.
     */
    private void loadModel3D() {
        if (getModel3DModel() != null && !getModel3DModel().isEmpty()) {
            ModelCallback callback = (result, error) -> {
                if (error == null) {
                    this.model3DPath = result;
                }
            };
            ModelCache.getInstance().loadModel(getModel3DModel(), callback);
        }
    }

    /**
     * A graphic whose background image is null throws inside the condition. That case is caught
     * and logged, and labelImage is left unchanged.
     */
    private void loadLabelImage() {
        try {
            if (getLabelStyleGraphic() != null && !getLabelStyleGraphic().getBackgroundImage().isEmpty()) {
                ModelCallback callback = (result, error) -> {
                    if (error == null) {
                        this.labelImage = result;
                    }
                };
                // Loaded at its natural size (0, 0) with a scale of 1, through the icon cache's
                // URL loader.
                IconCache.getInstance().loadIconFromUrl(getLabelStyleGraphic().getBackgroundImage(), 0, 0, 1, 1f, callback);
            }
        } catch (NullPointerException exception) {
            MPDebugLog.LogE("MPDisplayRule", "Display Rule " + id + " has no graphic label image");
        }
    }

    /**
     * The model is loaded only when its height and width resolve to more than zero.
     */
    private void loadModel2D() {
        if (getModel2DModel() != null && !getModel2DModel().isEmpty()) {
            ModelCallback callback = (result, error) -> {
                if (error == null) {
                    this.model2DPath = result;
                }
            };

            Double height = getModel2DHeightMeters();
            Double width = getModel2DWidthMeters();
            // Loading is skipped when either dimension is unset, zero or negative. The aspect ratio
            // passed is width / height; for example, 4.0 m by 2.0 m gives 2.0.
            if (height != null && width != null && height > 0 && width > 0) {
                IconCache.getInstance().loadScaledIcon(getModel2DModel(),
                        width / height, callback, width, height);
            }
        }
    }

    /**
     * The listener of one icon load: a load of an icon that was replaced since (setIcon, reset) is
     * not heard, so the icon set last is the one shown.
     */
    private ModelCallback iconLoadListener() {
        final IconSource source = this.icon;
        return (result, error) -> {
            synchronized (lock) {
                if (source == this.icon) iconReadyListener.onResult(result, error);
            }
        };
    }

    /**
     * Hears the icon loads through iconLoadListener. It runs under the same static lock as
     * getIconAsync, so iconPath and iconCallback are read and written together. A failed load
     * leaves iconPath unchanged, but a waiting callback is still handed on.
     */
    private final ModelCallback iconReadyListener = (result, error) -> {
        synchronized (lock) {
            if (error == null) {
                this.iconPath = result;
            }
            if (this.iconCallback != null) {
                // Asks the cache directly, which answers a still empty path (a failed load) with
                // its placeholder; the load's error goes with it.
                final OnResultAndDataReadyListener<Bitmap> callback = this.iconCallback;
                IconCache.getInstance().getIconAsync(this.iconPath, (iconResult, e) -> callback.onResult(iconResult.getIcon(), error));
                // Cleared so that a later icon reload does not deliver the same result to the same
                // caller a second time.
                this.iconCallback = null;
            }
        }
    };

    /**
     * Only one of bitmap, url, resourceId or drawable is set by each constructor; refreshIcon
     * dispatches on whichever one that is.
     */
    static class IconSource {
        Bitmap bitmap;
        String url;
        Integer resourceId;
        Drawable drawable;
        Integer color;

        IconSource(@NonNull Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        IconSource(@NonNull String url) {
            this.url = url;
        }

        IconSource(int resourceId, int color) {
            this.resourceId = resourceId;
            this.color = color;
        }

        IconSource(Drawable drawable, int color) {
            this.drawable = drawable;
            this.color = color;
        }
    }

    public void setPolygonFillColor(@ColorInt int polygonFillColor) {
        setPolygonFillColor(colorToHex(polygonFillColor));
    }

    public void setPolygonStrokeColor(@ColorInt int polygonStrokeColor) {
        setPolygonStrokeColor(colorToHex(polygonStrokeColor));
    }

    public void setWallColor(@ColorInt int wallColor) {
        setWallColor(colorToHex(wallColor));
    }

    /**
     * The alpha byte is masked off and the result is padded to six uppercase hex digits. For
     * example, 0x80FF0000 gives "#FF0000" and 0xFF0000FF gives "#0000FF".
     */
    private static String colorToHex(@ColorInt int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Set the height of the wall.
     *
     * @param wallHeight The newly specified height of the wall
     */
    public void setWallHeight(@NonNull Float wallHeight) {
        // Walls are stored as an ExtrusionStyle sub-rule of the override and rebuilt with that
        // builder.
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setWallDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getWallDisplayRule()).setHeight(wallHeight).build())
                .build();
        this.validate();
    }

    /**
     * Set the color of walls drawn.
     *
     * @param wallColor The color to be applied.
     */
    public void setWallColor(@NonNull String wallColor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setWallDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getWallDisplayRule()).setColor(wallColor).build())
                .build();
        this.validate();
    }

    /**
     * Set the lightness factor for walls.
     *
     * @param wallLightnessFactor The lightness factor.
     */
    public void setWallLightnessFactor(@NonNull Float wallLightnessFactor) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setWallDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getWallDisplayRule()).setLightnessFactor(wallLightnessFactor).build())
                .build();
        this.validate();
    }

    /**
     * Set if a wall is drawn.
     *
     * @param isWallVisible whether or not wall should be drawn.
     */
    public void setWallVisible(@NonNull Boolean isWallVisible) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setWallDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getWallDisplayRule()).setVisible(isWallVisible).build())
                .build();
        this.validate();
    }

    /**
     * Set map zoom level from which the wall should be visible.
     *
     * @param wallZoomFrom the map zoom level.
     */
    public void setWallZoomFrom(@NonNull Float wallZoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setWallDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getWallDisplayRule()).setZoomFrom(wallZoomFrom).build())
                .build();
        this.validate();
    }

    /**
     * Set map zoom level up to which the wall should be visible.
     *
     * @param wallZoomTo the map zoom level.
     */
    public void setWallZoomTo(@NonNull Float wallZoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride)
                .setWallDisplayRule(new ExtrusionStyle.Builder(this.ruleOverride.getWallDisplayRule()).setZoomTo(wallZoomTo).build())
                .build();
        this.validate();
    }

    /**
     * Set if the DisplayRule is visible.
     *
     * @param isVisible whether or not the DisplayRule is visible.
     */
    public void setVisible(Boolean isVisible) {
        // Unlike most setters, this one takes a nullable Boolean. Passing null leaves the override
        // without a value, so lookup falls through to defaultRule and the parent.
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setVisible(isVisible).build();
        this.validate();
    }

    /**
     * Set map zoom level value greater or equal to which the icon should be visible.
     *
     * @param zoomFrom Map zoom value.
     */
    public void setZoomFrom(@NonNull Float zoomFrom) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setZoomFrom(zoomFrom).build();
        this.validate();
    }

    /**
     * Set map zoom level value lower or equal to which the icon should be visible.
     *
     * @param zoomTo Map zoom value.
     */
    public void setZoomTo(@NonNull Float zoomTo) {
        String id = this.ruleOverride.getId();
        this.ruleOverride = new MPImmutableDisplayRule.Builder(id, this.ruleOverride).setZoomTo(zoomTo).build();
        this.validate();
    }

    /**
     * Return the parent reference
     *
     * @return A WeakReference to the parent rule
     */
    @CheckResult
    @NonNull
    WeakReference<MPDisplayRule> getParentRef() {
        return this.parentRef;
    }

    /**
     * Get if the value of badge drawing is visible.
     *
     * @return whether or not the value of badge drawing is visible.
     */
    @CheckResult
    @Override
    public Boolean isBadgeVisible() {
        return (this.ruleOverride.isBadgeVisible() != null)
                ? this.ruleOverride.isBadgeVisible()
                : ((this.defaultRule.isBadgeVisible() != null)
                ? this.defaultRule.isBadgeVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isBadgeVisible() : null));
    }

    /**
     * Get whether the extrusion drawing is visible.
     *
     * @return whether or not the extrusion drawing is visible.
     */
    @CheckResult
    @Override
    public Boolean isExtrusionVisible() {
        return (this.ruleOverride.isExtrusionVisible() != null)
                ? this.ruleOverride.isExtrusionVisible()
                : ((this.defaultRule.isExtrusionVisible() != null)
                ? this.defaultRule.isExtrusionVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isExtrusionVisible() : null));
    }

    /**
     * Get if the icon should be drawn.
     *
     * @return true if it should be drawn.
     */
    @CheckResult
    @Override
    public Boolean isIconVisible() {
        return (this.ruleOverride.isIconVisible() != null)
                ? this.ruleOverride.isIconVisible()
                : ((this.defaultRule.isIconVisible() != null)
                ? this.defaultRule.isIconVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isIconVisible() : null));
    }

    /**
     * Get if the labels should be drawn.
     *
     * @return true if the labels should be visible.
     */
    @CheckResult
    @Override
    public Boolean isLabelVisible() {

        return (this.ruleOverride.isLabelVisible() != null)
                ? this.ruleOverride.isLabelVisible()
                : ((this.defaultRule.isLabelVisible() != null)
                ? this.defaultRule.isLabelVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isLabelVisible() : null));
    }

    /**
     * Get whether the 3D model will be drawn.
     *
     * @return true if the 3D model is visible.
     */
    @CheckResult
    @Override
    public Boolean isModel3DVisible() {

        return (this.ruleOverride.getModel3DDisplayRule().isVisible() != null)
                ? this.ruleOverride.getModel3DDisplayRule().isVisible()
                : ((this.defaultRule.getModel3DDisplayRule().isVisible() != null)
                ? this.defaultRule.getModel3DDisplayRule().isVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isModel3DVisible() : null));
    }

    /**
     * Get if the polygon should be drawn.
     *
     * @return whether the polygon is visible.
     */
    @CheckResult
    @Override
    public Boolean isPolygonVisible() {
        return (this.ruleOverride.isPolygonVisible() != null)
                ? this.ruleOverride.isPolygonVisible()
                : ((this.defaultRule.isPolygonVisible() != null)
                ? this.defaultRule.isPolygonVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isPolygonVisible() : null));
    }

    /**
     * Validates the DisplayRule based on the values it holds.
     * When developer mode is enabled a failed validation throws an IllegalStateException, otherwise it returns false.
     *
     * @return a boolean indicating whether the DisplayRule is valid.
     */
    @Override
    public boolean isValid() throws IllegalStateException {
        // Public entry point for validate(). In developer mode it can throw IllegalStateException
        // instead of returning false.
        return validate();
    }

    /**
     * Get if the DisplayRule is visible.
     *
     * @return true if the DisplayRule is visible
     */
    @CheckResult
    @Override
    public Boolean isVisible() {
        return (this.ruleOverride.isVisible() != null)
                ? this.ruleOverride.isVisible()
                : ((this.defaultRule.isVisible() != null)
                ? this.defaultRule.isVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isVisible() : null));
    }

    /**
     * Get if the wall drawing is visible.
     *
     * @return true if the wall drawing is visible.
     */
    @CheckResult
    @Override
    public Boolean isWallVisible() {
        return (this.ruleOverride.isWallVisible() != null)
                ? this.ruleOverride.isWallVisible()
                : ((this.defaultRule.isWallVisible() != null)
                ? this.defaultRule.isWallVisible()
                : (hasParent() ? Objects.requireNonNull(this.parentRef.get()).isWallVisible() : null));
    }
}
