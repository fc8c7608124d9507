package com.quadarix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * This class governs directions rendering and manages directions leg selection.
 */
public final class MPDirectionsRenderer
{
    /**
     * Parallel to actionIconResIds: the entry at index i selects the icon at the same index, so
     * both arrays must keep the same order and length.
     */
    public static final String[] ACTION_NAMES = new String[] {
            "elevator",
            "escalator",
            "steps",
            "travelator",
            "ramp",
            "wheelchairlift",
            "wheelchairramp",
            "ladder"
    };

    /**
     * Tag put on the leg start marker; a click on a marker carrying it goes back one leg.
     */
    public static final String ROUTE_START_TAG = "START_MARKER";

    /**
     * Tag put on the leg end marker; a click on a marker carrying it goes forward one leg.
     */
    public static final String ROUTE_END_TAG = "END_MARKER";

    private final MapControl                       mapControl;
    private final MPIRouteRenderer                 routeRenderer;
    private final Context                          context;
    /**
     * Icons for ACTION_NAMES, matched by position; reordering either array pairs actions with the
     * wrong icon.
     */
    private final int[]                            actionIconResIds        = new int[]
    {
                    R.drawable.misdk_level_elevator,
                    R.drawable.misdk_level_escalator,
                    R.drawable.misdk_level_stairs,
                    R.drawable.misdk_level_travelator,
                    R.drawable.misdk_level_ramp,
                    R.drawable.misdk_level_wheelchairlift,
                    R.drawable.misdk_level_wheelchairramp,
                    R.drawable.misdk_level_ladder
    };
    /**
     * Built once with two positional slots, %1$s for the floor left and %2$s for the floor
     * reached.
     */
    private final String                           floorChangeFormat;
    private final String                           nextLegLabel;
    private final Bitmap                           stepIconBitmap;

    /**
     * Replaced as a whole, never mutated, so a background render that reads it once sees one
     * consistent route and leg index; null means no route is set.
     */
    private RouteSelection selection;

    private boolean                 contextualInfoEnabled   = false;
    private int                     polylineColor;
    private int                     backgroundPolylineColor;
    /**
     * Forwarded to the route renderer on each leg render; changing it affects only legs rendered
     * afterwards.
     */
    private int                     polylineAnimationDuration = 6000;
    private boolean                 polylineAnimated          = true;
    private boolean                 polylineAnimationRepeated = true;
    private MPCameraViewFitMode     cameraViewFitMode = MPCameraViewFitMode.FIRST_STEP_ALIGNED;
    private float                   cameraViewTilt = 0f;
    private int                     cameraAnimationDuration = 1000;
    private boolean                 cameraAnimated = true;
    private MPDirectionsLabel       label;
    private boolean                 routeLegButtonsShown = true;
    private MPRouteStopIconProvider defaultStopIconProvider;

    private OnLegSelectedListener        legSelectedListener;
    private MPContextualInfoSettings     contextualInfoSettings;

    public MPDirectionsRenderer(final MapControl mapControl)
    {
        this.mapControl = mapControl;
        // Falls back to the application context when the map control has none; resources are read
        // from whichever is found.
        this.context = mapControl.getContext() != null ? mapControl.getContext() : QuadaRix.getContext();
        if (context == null) {
            throw new IllegalStateException("MapControl context null, cannot fetch resources");
        }
        // With a level string of "Level" this yields "Level %1$s -> Level %2$s", filled in by
        // formatFloorChange.
        this.floorChangeFormat = context.getString(R.string.misdk_level) + " %1$s" + " -> " +  context.getString(R.string.misdk_level) + " %2$s";
        this.nextLegLabel = context.getString(R.string.misdk_next);
        this.polylineColor = ContextCompat.getColor(context, R.color.misdk_directionsLegColor);
        this.backgroundPolylineColor = ContextCompat.getColor(context,R.color.misdk_directionsBackgroundLegColor);

        // Each floor change re-renders against the current selection without moving the camera;
        // renderLeg clears the leg if the floor is not the selected leg's end floor.
        mapControl.addOnFloorUpdateListener((buildingId, floorIndex) -> showLegAt(floorIndex, false));

        // we cache this for use whenever we need to draw it
        this.stepIconBitmap = ResourceBitmapLoader.fromResource(
                R.drawable.misdk_step,
                Color.TRANSPARENT,
                DensityUtils.dpToPx(20),
                DensityUtils.dpToPx(20),
                false,
                true
        );

        // A default label so createLabeledMarker can read text and background colors before
        // setLabel is called.
        this.label = new MPDirectionsLabel.Builder().build();
        this.defaultStopIconProvider = new MPRouteStopIconConfig.Builder(context).setNumbered(true).build();

        // get the component from the mapControl
        if (mapControl.getMapProvider() != null) {
            // When the map provider is absent routeRenderer stays null; clear and renderLeg then
            // draw nothing.
            routeRenderer = mapControl.getMapProvider().getRouteRenderer();
            routeRenderer.setOnRouteMarkerClickedListener(new MPIRouteRenderer.MPOnRouteMarkerClickedListener() {

                @Override
                public void onRouteMarkerClicked(String tag) {
                    // Tags other than the start and end tags, such as stop marker tags, are
                    // ignored here.
                    switch (tag) {
                        case ROUTE_END_TAG:
                            nextLeg();
                            break;
                        case ROUTE_START_TAG:
                            previousLeg();
                            break;
                    }
                }

                @Override
                public void onStopClicked(int stopIndex) {
                    // The stop index is used directly as a leg index; an out-of-range value is
                    // clamped or rejected by RouteSelection.
                    selectLegIndex(stopIndex);
                }
            });
        } else {
            routeRenderer = null;
        }
    }

    /**
     * Clear the route and directions leg from the map.
     */
    public void clear() {
        // Cleared before the renderer so a render already queued in the background sees no
        // selection and clears instead of drawing.
        selection = null;
        if (routeRenderer != null) {
            MainThreadExecutor.runOnMainThread(routeRenderer::clear);
        }
    }

    /**
     * Get Floor index of currently selected leg's end location.
     * @return Floor index of currently selected leg's end location, Integer.MAX_VALUE if
     * no route is set.
     */
    public int getSelectedLegFloorIndex() {
        if (selection != null) {
            // Reports the floor of the leg's end location, not its start.
            return selection.getEndFloorIndex();
        } else {
            // Integer.MAX_VALUE marks "no route" and is not meant to match a real floor.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Whether or not the previous/next route leg buttons are shown.
     * @return true if the buttons are shown, false otherwise.
     * @see #showRouteLegButtons(boolean)
     */
    public boolean isRouteLegButtonsShown() {
        return routeLegButtonsShown;
    }

    /**
     * Select next directions leg and show it in the map.
     */
    public void nextLeg() {
        if (selection != null) {
            // Clamped at the last leg, so calling this on the last leg re-renders it and notifies
            // the listener again.
            selection = new RouteSelection(selection.route, Math.min(selection.legIndex + 1, selection.route.getLegs().size() - 1), selection.stopIconProviders);
            // Re-checks the selection on the main thread because clear may have run before this
            // task executes.
            MainThreadExecutor.runOnMainThread(() -> {
                if (selection != null) {
                    mapControl.selectFloor(selection.getEndFloorIndex());
                }
            });
            // Floor selection and leg render are queued separately; the floor listener may trigger
            // a second render of the same leg without camera movement.
            showLegAt(selection.getEndFloorIndex(), true);
            OnLegSelectedListener listener = legSelectedListener;
            if (listener != null) {
                listener.onLegSelected(selection.legIndex);
            }
        }
    }

    /**
     * Select previous directions leg and show it in the map.
     */
    public void previousLeg() {
        if (selection != null) {
            // Clamped at 0, so calling this on the first leg re-renders it and notifies the
            // listener again.
            selection = new RouteSelection(selection.route, Math.max(selection.legIndex - 1, 0), selection.stopIconProviders);
            MainThreadExecutor.runOnMainThread(() -> {
                if (selection != null) {
                    mapControl.selectFloor(selection.getEndFloorIndex());
                }
            });
            showLegAt(selection.getEndFloorIndex(), true);
            OnLegSelectedListener listener = legSelectedListener;
            if (listener != null) {
                listener.onLegSelected(selection.legIndex);
            }
        }
    }

    /**
     * Select a directions leg by index.
     *
     * @param legIndex The index of the directions leg to select.
     * @throws IllegalStateException if current route selection is invalid (thrown only in developer mode)
     */
    public void selectLegIndex(int legIndex) throws IllegalStateException {
        if (selection != null) {
            // Out-of-range indexes throw in developer mode and are otherwise clamped to 0 or the
            // last leg.
            selection = new RouteSelection(selection.route, legIndex, selection.stopIconProviders);
            MainThreadExecutor.runOnMainThread(() -> {
                if (selection != null) {
                    mapControl.selectFloor(selection.getEndFloorIndex());
                }
            });
            showLegAt(selection.getEndFloorIndex(), true);
            OnLegSelectedListener listener = legSelectedListener;
            if (listener != null) {
                listener.onLegSelected(selection.legIndex);
            }
        }
    }

    /**
     * Change settings for polyline animation.
     * @param animated true to animate the polyline
     * @param repeat true to repeat the polyline animation
     * @param animationDuration polyline animation duration
     */
    public void setAnimatedPolyline(boolean animated, boolean repeat, int animationDuration) {
        polylineAnimated = animated;
        polylineAnimationRepeated = repeat;
        polylineAnimationDuration = animationDuration;
    }

    /**
     * Set the duration of the camera animation. If this duration is greater than 0, the camera animation will be enabled.
     * @param animationDuration duration of camera animation in milliseconds
     */
    public void setCameraAnimationDuration(int animationDuration) {
        // Zero or a negative duration turns camera animation off while still storing the value.
        cameraAnimated = animationDuration > 0;
        cameraAnimationDuration = animationDuration;
    }

    /**
     * Set the camera fit mode. The camera fit mode determines how to position the visible
     * part of the route after this call.
     * @param mode the desired {@link com.quadarix.core.MPCameraViewFitMode}
     */
    public void setCameraViewFitMode(MPCameraViewFitMode mode) {
        cameraViewFitMode = mode;
    }

    /**
     * Set the camera tilt for the route view.
     * @param tilt camera tilt
     */
    public void setCameraViewTilt(float tilt) {
        cameraViewTilt = tilt;
    }

    /**
     * Set a default route stop icon configuration. It will be applied if no
     * {@link MPRouteStopIconProvider} for a leg is explicitly set via
     * {@link #setRoute(MPRoute, Map)} when rendering a route leg.
     * @param provider the route stop icon provider object to use
     */
    public void setDefaultRouteStopIconConfig(MPRouteStopIconProvider provider) {
        this.defaultStopIconProvider = provider;
    }

    /**
     * Set the appearance options for the directions labels.
     * See {@link MPDirectionsLabel} for details.
     * @param label an {@link MPDirectionsLabel} object selecting the label options to use
     */
    public void setLabel(MPDirectionsLabel label) {
        this.label = label;
    }

    /**
     * Set a leg selected listener to receive updates when new leg is being shown in the map.
     * @param listener OnLegSelectedListener object to receive leg selected updates.
     */
    public void setOnLegSelectedListener(OnLegSelectedListener listener) {
        this.legSelectedListener = listener;
    }

    /**
     * Set custom colors for the route polyline.
     * @param polylineColor      Primary polyline color
     * @param accentPolylineColor Polyline background color
     */
    public void setPolylineColors(@ColorInt int polylineColor, @ColorInt int accentPolylineColor) {
        this.polylineColor = polylineColor;
        this.backgroundPolylineColor = accentPolylineColor;
    }

    /**
     * Render a route without any custom route stop markers. The stop markers will
     * use the default provider.
     *
     * @param route MPRoute object to be rendered.
     */
    public void setRoute(MPRoute route) throws IllegalStateException {
        setRoute(route, null);
    }

    /**
     * Change the visibility of the route buttons.
     * The method affects newly rendered routes.
     * @param showButtons true if the buttons should be shown.
     */
    public void showRouteLegButtons(boolean showButtons) {
        routeLegButtonsShown = showButtons;
    }

    /**
     * Use the content of nearby locations when rendering the next/prev route buttons along
     * the route path.
     * @param settings an {@link MPContextualInfoSettings} object that will control which locations
     *                 around a route leg end point to search for.
     */
    public void useContentOfNearbyLocations(MPContextualInfoSettings settings) {
        contextualInfoSettings = settings;
        // A null settings object turns contextual info off, so renderLeg uses the default labels.
        contextualInfoEnabled = settings != null;
    }

    /**
     * Render a route, optionally using custom stop markers.
     *
     * @param route            MPRoute object to be rendered.
     * @param stopIconProviders A Map, where the key is an index from the route stops
     *                         at which to display a marker that is different from the standard marker.
     *                         Index starts from 0 and ends at route stops count -1.
     *                         If the Map is null, no custom markers will be displayed.
     */
    public void setRoute(final MPRoute route, final Map<Integer, MPRouteStopIconProvider> stopIconProviders) {
        // Starts at leg 0; throws if route is null, and leg 0 must exist or the selection throws
        // or is clamped.
        selection = new RouteSelection(route, 0, stopIconProviders);
        // The lambda reads the field when it runs, so a later setRoute or clear decides which
        // floor is selected, if any.
        MainThreadExecutor.runOnMainThread(() -> {
            if (selection != null) {
                mapControl.selectFloor(selection.getEndFloorIndex());
            }
        });
        showLegAt(selection.getEndFloorIndex(), true);
    }

    private void showLegAt(int floorIndex, boolean centerCamera) {
        // Rendering happens off the main thread because it may block waiting for a location
        // search.
        MainThreadExecutor.runAsync(() -> renderLeg(floorIndex, centerCamera));
    }

    private void renderLeg(int floorIndex, boolean centerCamera) {
        // Read once, so a setRoute or clear on another thread meanwhile cannot mix two routes.
        final RouteSelection selection = this.selection;
        // Off the selected leg's end floor only the stop markers for that floor are shown; with no
        // selection everything is cleared.
        if (selection == null || floorIndex != selection.getEndFloorIndex()) {
            if (routeRenderer == null) {
                return;
            }
            MainThreadExecutor.runOnMainThread(routeRenderer::clear);
            if (selection == null) {
                return;
            }
            // We still need to update the stop icon list
            List<MPViewModel> stopViews = createStopModels(selection, floorIndex);
            MainThreadExecutor.runOnMainThread(() -> routeRenderer.setRouteStops(stopViews));
            return;
        }

        // get all stop views
        List<MPViewModel> stopViews = createStopModels(selection, floorIndex);

        // get the selected leg
        MPRouteLeg leg                = selection.route.getLegs().get(selection.legIndex);
        MPViewModel endMarkerViewModel   = null;
        MPViewModel startMarkerViewModel = null;

        // don't add a start marker if there is a stop before it.
        if (selection.route.getLegs().get(selection.legIndex).getLegStartReason() == null || !selection.route.getLegs().get(selection.legIndex).getLegStartReason().equalsIgnoreCase("stop_reached")) {
            MPLatLng startPosition = selection.route.getLegs().get(selection.legIndex).getStartLocation().getLatLng();
            startMarkerViewModel = new MPBitmapViewModel(new MPPoint(startPosition), stepIconBitmap);
            startMarkerViewModel.propertyData.tag = ROUTE_START_TAG;
            startMarkerViewModel.propertyData.labelAlignment = "left";
        }

        // don't add an end marker if there is a stop following it.
        if (selection.route.getLegs().get(selection.legIndex).getLegEndReason() == null || !selection.route.getLegs().get(selection.legIndex).getLegEndReason().equalsIgnoreCase("stop_reached")) {
            MPLatLng endPosition = selection.route.getLegs().get(selection.legIndex).getEndLocation().getLatLng();

            if (contextualInfoEnabled) {
                // Wait for the result
                MPViewModel[] maybeEndMarker = new MPViewModel[]{null};
                // The search runs on a worker thread and this background thread blocks until
                // resolveEndModel counts down, also when it throws.
                final CountDownLatch latch = new CountDownLatch(1);
                MainThreadExecutor.runAsync(() -> {
                    try {
                        resolveEndModel(selection, maybeEndMarker, latch);
                    } finally {
                        latch.countDown();
                    }
                });
                try {
                    // On interruption the stack trace is printed and the marker may still be null,
                    // leaving the leg without an end marker.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                endMarkerViewModel = maybeEndMarker[0];
            } else {
                // Fallback, use the default label
                if (selection.legIndex != selection.route.getLegs().size() - 1) {
                    MPRouteLeg nextLeg = selection.route.getLegs().get(selection.legIndex + 1);
                    // Only the first step of the next leg decides the action; getHighway is
                    // compared without a null check here.
                    MPRouteStep nextLegFirstStep = nextLeg.getSteps().get(0);
                    String action = nextLegFirstStep.getHighway();
                    String fromFloorName = null;
                    String toFloorName = null;
                    // -1 means the action matched none of ACTION_NAMES.
                    int drawableId = -1;
                    for (int index = 0; index < actionIconResIds.length; index++) {
                        if (action.equalsIgnoreCase(ACTION_NAMES[index])) {
                            drawableId = actionIconResIds[index];
                            // Floor names are set only when an action matched, so the floor-change
                            // label appears only for those transitions.
                            fromFloorName = leg.getEndFloorName();
                            toFloorName = nextLeg.getEndFloorName();
                            break;
                        }
                    }
                    MPViewModel actionPOIViewModel;
                    if (drawableId != -1) {
                        String labelText = formatFloorChange(fromFloorName, toFloorName);
                        actionPOIViewModel = createLabeledMarker(
                                drawableToBitmap(drawableId),
                                new MPPoint(endPosition),
                                labelText
                        );
                        endMarkerViewModel = actionPOIViewModel;
                    }
                    if (endMarkerViewModel == null) {
                        // Without a floor-change action the marker shows the "next" label with the
                        // label's "general" image, or the step icon if none is set.
                        if (label.hasImage("general")) {
                            actionPOIViewModel = createLabeledMarker(
                                    label.getImage("general"),
                                    new MPPoint(endPosition),
                                    nextLegLabel
                            );
                        } else {
                            actionPOIViewModel = createLabeledMarker(
                                    drawableToBitmap(R.drawable.misdk_step),
                                    new MPPoint(endPosition),
                                    nextLegLabel
                            );
                        }

                        endMarkerViewModel = actionPOIViewModel;
                    }
                }
            }
            if (endMarkerViewModel != null) {
                // The tag lets a click on this marker advance to the next leg.
                endMarkerViewModel.propertyData.tag = ROUTE_END_TAG;
                endMarkerViewModel.propertyData.labelAlignment = "left";
            }
        }

        final MPViewModel mEnd = endMarkerViewModel;
        final MPViewModel mStart = startMarkerViewModel;
        MainThreadExecutor.runOnMainThread(() -> {
            if (routeRenderer != null) {
                routeRenderer.apply(
                        leg.getPoints(),
                        backgroundPolylineColor,
                        polylineColor,
                        8, 5,
                        polylineAnimated,
                        polylineAnimationRepeated,
                        polylineAnimationDuration,
                        routeLegButtonsShown ? mStart : null,
                        routeLegButtonsShown ? mEnd : null,
                        stopViews
                );
                if (centerCamera) {
                    // The camera fit uses the padding bounds from the camera bounds provider at
                    // the time of this main-thread task.
                    MapBoundsInfo bounds = mapControl.getMapState().getBoundsInfo();
                    routeRenderer.moveCamera(
                            leg.getPoints(),
                            cameraAnimated,
                            cameraAnimationDuration,
                            cameraViewTilt,
                            cameraViewFitMode,
                            // camera Bounds
                            bounds.getStart(),
                            bounds.getTop(),
                            bounds.getEnd(),
                            bounds.getBottom()
                    );
                }
            }
        });
    }

    /**
     * Writes its result into maybeEndMarker[0] for the selection renderLeg renders and counts
     * down the latch renderLeg blocks on.
     */
    private void resolveEndModel(final RouteSelection s,
                                 final MPViewModel[] maybeEndMarker,
                                 final CountDownLatch latch) {
        // Read once so the whole search uses one settings object even if the field changes
        // meanwhile.
        final  MPContextualInfoSettings cInfoSettings = contextualInfoSettings;
        MPQuery q = new MPQuery.Builder().setNear(s.getLeg().getEndLocation()).build();
        MPPoint endPoint = s.getLeg().getEndLocation();

        // Create MPMapExtend
        List<MPLatLng> mPoints = new ArrayList<>();
        // Points at the search distance toward north, east, south and west form a box around the
        // leg end; e.g. with a 10 m distance the box reaches 10 m to each side.
        mPoints.add(GeoMath.destinationPoint(endPoint.getLatLng(), cInfoSettings.getMaxDistance(), 0.0));
        mPoints.add(GeoMath.destinationPoint(endPoint.getLatLng(), cInfoSettings.getMaxDistance(), 90.0));
        mPoints.add(GeoMath.destinationPoint(endPoint.getLatLng(), cInfoSettings.getMaxDistance(), 180.0));
        mPoints.add(GeoMath.destinationPoint(endPoint.getLatLng(), cInfoSettings.getMaxDistance(), 270.0));

        MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
        for (MPLatLng pointLatLng : mPoints) {
            builder.include(pointLatLng);
        }
        MPMapExtend mapExtend = new MPMapExtend(builder.build());

        MPFilter filter = new MPFilter.Builder()
                .setTypes(cInfoSettings.getTypes())
                .setCategories(cInfoSettings.getCategories())
                .setFloorIndex(s.getLeg().getEndLocation().getFloorIndex())
                .setMapExtend(mapExtend)
                .build();

        // A blocking search, which is why this runs on a worker thread.
        List<MPLocation> locations = QuadaRix
                .getInternal()
                .getLocationService()
                .getLocationsSync(q, filter);

        MPRouteLeg nextLeg = s.getNextLeg();
        String actionName = null;
        String fromFloorName = null;
        String toFloorName = null;
        int actionDrawableId = -1;

        if (nextLeg != null) {
            // Only the next leg's first step is checked for a level-changing action.
            actionName = s.getNextLeg().getSteps().get(0).getHighway();
        }

        if (actionName != null) {
            scan:
            for (int index = 0; index < actionIconResIds.length; index++) {
                if (actionName.equalsIgnoreCase(ACTION_NAMES[index])) {
                    actionDrawableId = actionIconResIds[index];
                    fromFloorName = s.getLeg().getEndFloorName();
                    toFloorName = nextLeg.getEndFloorName();
                    break scan;
                }
            }
        }
        // The nearest result is used only if it lies within the maximum distance; otherwise the
        // floor-change fallback below applies.
        if (!locations.isEmpty()) {
            // Sorts the returned list itself, nearest first.
            MPLocation first = sortByDistance(locations, endPoint).get(0);
            Bitmap image = first.getMarkerBitmap();
            MPViewModel endMarker = null;
            if (first.getPoint().distanceTo(new MPPoint(endPoint)) < cInfoSettings.getMaxDistance()) {
                // Without a marker image for the location, the contextual scopes are skipped and
                // the fallback is used.
                if (image != null) {
                    String labelText;
                    switch (cInfoSettings.getContextualInfoScope()) {
                        // ICON uses the location's image with the floor-change text, or the "next"
                        // label when no floor is changed and a leg follows; the last leg gets none.
                        case ICON:
                            if (fromFloorName != null) {
                                labelText = formatFloorChange(fromFloorName, toFloorName);
                                endMarker = createLabeledMarker(
                                        image,
                                        new MPPoint(endPoint.getLatLng()),
                                        labelText
                                );
                            } else if (nextLeg != null) {
                                labelText = nextLegLabel;
                                endMarker = createLabeledMarker(
                                        image,
                                        new MPPoint(endPoint.getLatLng()),
                                        labelText
                                );
                            }
                            maybeEndMarker[0] = endMarker;
                            latch.countDown();
                            return;
                        // NAME keeps the action icon, or the step icon when no floor is changed,
                        // and uses the location's name as text.
                        case NAME:
                            if (fromFloorName != null) {
                                endMarker = createLabeledMarker(
                                        drawableToBitmap(actionDrawableId),
                                        new MPPoint(endPoint.getLatLng()),
                                        first.getName()
                                );
                            } else {
                                endMarker = createLabeledMarker(
                                        drawableToBitmap(R.drawable.misdk_step),
                                        new MPPoint(endPoint.getLatLng()),
                                        first.getName()
                                );
                            }
                            maybeEndMarker[0] = endMarker;
                            latch.countDown();
                            return;
                        // ICON_NAME uses both the location's image and its name.
                        case ICON_NAME:
                            endMarker = createLabeledMarker(
                                    image,
                                    new MPPoint(endPoint.getLatLng()),
                                    first.getName()
                            );
                            maybeEndMarker[0] = endMarker;
                            latch.countDown();
                            return;
                    }
                }
            }
        }
        // Without a usable nearby location the marker shows only a floor change; with no floor
        // change there is no end marker.
        MPViewModel endMarker = null;
        if (fromFloorName != null) {
            String labelText = formatFloorChange(fromFloorName, toFloorName);
            endMarker = createLabeledMarker(
                    drawableToBitmap(actionDrawableId),
                    new MPPoint(endPoint.getLatLng()),
                    labelText
            );
        }
        maybeEndMarker[0] = endMarker;
        latch.countDown();
    }

    private String formatFloorChange(String fromFloorName, String toFloorName) {
        return String.format(floorChangeFormat, fromFloorName, toFloorName);
    }

    private MPViewModel createLabeledMarker(final Bitmap image,
                                     final MPPoint origin,
                                     final String text) {
        // setup some variables
        final int textSize = DensityUtils.dpToPx(11);
        // The icon is 21 dp square; e.g. at density 2.0 this is 42 px.
        final int targetIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, context.getResources().getDisplayMetrics());

        // scale the icon to the target size
        Bitmap iconCompatibleImage = Bitmap.createScaledBitmap(
                image,
                targetIconSize,
                targetIconSize,
                false);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(label.getTextColor());
        // create an image to draw
        float imageWidth = iconCompatibleImage.getWidth() + ((int) textPaint.measureText(text)) + (iconCompatibleImage.getHeight() / 2f);
        int imageHeight = iconCompatibleImage.getHeight();

        // create some paint
        Paint paint = new Paint();
        paint.setColor(label.getBackgroundColor());

        // create the canvas
        final Bitmap resultImage = Bitmap.createBitmap((int) imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultImage);
        // draw a rectangle from the icon's center and then a circle at its right end
        canvas.drawRect(iconCompatibleImage.getWidth() / 2f, 0f, imageWidth - imageHeight / 2f, imageHeight, paint);
        canvas.drawCircle((imageWidth - imageHeight / 2f), imageHeight / 2f, imageHeight / 2f, paint);
        // draw image
        canvas.drawBitmap(iconCompatibleImage, 0f, 0f, new Paint());
        // draw text (aligned)
        canvas.drawText(text, iconCompatibleImage.getWidth() + (imageHeight / 4f), (imageHeight + Math.round(textSize - textPaint.descent())) / 2f, textPaint);

        return new MPBitmapViewModel(origin, resultImage);
    }

    private MPViewModel createStopModel(MPRouteStopIconProvider provider, MPPoint point, Integer floorIndex) {
        // A provider with no plain image yields no marker, so that stop is skipped.
        if (provider != null && provider.getImage() == null) {
            return null;
        }
        if (provider instanceof MPRouteStopIconConfig) {
            MPRouteStopIconConfig config = (MPRouteStopIconConfig) provider;
            // Configs render per floor with the given number; a null image fails here.
            Bitmap bitmap = Objects.requireNonNull(config.getImage(floorIndex, context));
            String anchor = config.anchor;
            MPViewModel marker = new MPBitmapViewModel(point, bitmap);
            if (anchor != null) {
                marker.propertyData.iconAnchor = anchor;
            }
            return marker;
        } else {
            // A null provider reaches this line and fails; the caller passes either a mapped
            // provider or the default one.
            Bitmap bitmap = provider.getImage();
            return new MPBitmapViewModel(point, bitmap);
        }
    }

    private List<MPViewModel> createStopModels(RouteSelection selection, int floorIndex) {
        ArrayList<MPViewModel> result = new ArrayList<>(0);
        // Counts every stop on the route, on any floor, so keys in stopIconProviders and displayed
        // numbers stay the same across floors.
        Integer stopNumber = 0;
        for (MPRouteLeg l : selection.route.getLegs()) {
            // A leg counts as a stop only if it ends with "stop_reached" and carries a stop index.
            if (l.getLegEndReason() != null && l.getLegEndReason().equalsIgnoreCase("stop_reached")
                    && l.getStopIndex() != null) {
                if (l.getEndLocation().getFloorIndex() == floorIndex) {
                    MPViewModel marker;
                    MPRouteStopIconProvider provider = selection.stopIconProviders.get(stopNumber);
                    // Incremented before use, so the first stop's provider key is 0 but its
                    // displayed number is 1.
                    stopNumber++;
                    if (provider != null) {
                        marker = createStopModel(provider, new MPPoint(l.getEndLocation().getLatLng()), stopNumber);
                    } else {
                        marker = createStopModel(defaultStopIconProvider, new MPPoint(l.getEndLocation().getLatLng()), stopNumber);
                    }
                    if (marker != null) {
                        // indexOf returns the first equal leg, so the id assumes legs are
                        // distinct.
                        marker.mId = "stopId_" + selection.route.getLegs().indexOf(l);
                        marker.propertyData.tag = marker.mId;
                        // Stores the leg index so a stop click selects the leg that ends at this
                        // stop.
                        marker.propertyData.legIndex = selection.route.getLegs().indexOf(l);
                        marker.propertyData.labelAlignment = "bottom";
                        result.add(marker);
                    }
                } else {
                    stopNumber++;
                }
            }
        }
        return result;
    }

    private Bitmap drawableToBitmap(@DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            // The drawable's state may be shared, so mutate it before changing its bounds.
            drawable = drawable.mutate();
            // Sized by the drawable's intrinsic size; drawables without one report -1 and
            // createBitmap rejects that.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    private List<MPLocation> sortByDistance(List<MPLocation> locations, MPPoint currentPoint) {
        // Sorts in place and returns the same list.
        Collections.sort(locations, (l1, l2) -> Double.compare(l1.getPoint().distanceTo(currentPoint), l2.getPoint().distanceTo(currentPoint)));
        return locations;
    }


    /**
     * A class representing the current route selection.
     * Contains the selected route, the selected leg index and the route stop
     * icon provider map.
     */
    private static final class RouteSelection {
        private final MPRoute route;
        private final int legIndex;
        private final Map<Integer, MPRouteStopIconProvider> stopIconProviders;

        /**
         * A null route always throws; a bad leg index throws only in developer mode and is
         * otherwise clamped to the nearest valid leg.
         */
        RouteSelection(MPRoute route, int legIndex,
                       Map<Integer, MPRouteStopIconProvider> stopIconProviders) throws IllegalStateException {

            if (route == null) {
                this.route = null;
                throw new IllegalStateException("Invalid route selection! Route is null!");
            }

            if (isValidSelection(route, legIndex)) {
                this.route = route;
                this.legIndex = legIndex;
            } else {
                String msg = "Invalid route selection! Selected leg index is out of bounds!";
                if (MPDebugLog.isDeveloperMode()) {
                    throw new IllegalStateException(msg);
                }
                MPDebugLog.LogE("MPDirectionsRenderer", msg);
                if (legIndex < 0) {
                    this.legIndex = 0;
                } else {
                    // Also used for an empty leg list, giving -1, which later leg lookups cannot
                    // read.
                    this.legIndex = route.getLegs().size() - 1;
                }
                this.route = route;
            }
            // Copied so later changes to the caller's map do not affect this selection.
            this.stopIconProviders = stopIconProviders != null ? new HashMap<>(stopIconProviders) : new HashMap<>(0);
        }

        /**
         * Returns the end floor of the selected leg.
         */
        int getEndFloorIndex() {
            return route.getLegs().get(legIndex).getEndLocation().getFloorIndex();
        }

        MPRouteLeg getLeg() {
            return route.getLegs().get(legIndex);
        }

        MPRouteLeg getNextLeg() {
            if (route.getLegs().size() > legIndex + 1) {
                return route.getLegs().get(legIndex+1);
            }
            return null;
        }

        @Override
        public boolean equals(Object other) {
            boolean eq = false;
            if (other instanceof RouteSelection) {
                RouteSelection selection = (RouteSelection)other;
                // Compares the route by identity and ignores the providers; hashCode is not
                // overridden to match.
                eq = route == selection.route && legIndex == selection.legIndex;
            }
            return eq;
        }

        private boolean isValidSelection(MPRoute route, int legIndex) {
            return route.getLegs().size() - 1 >= legIndex && legIndex >= 0;
        }
    }
}
