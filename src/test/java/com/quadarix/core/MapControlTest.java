/*
 * Robolectric tests that drive MapControl against the demo solution and assert what ends up in the
 * Mapbox style: sources, feature properties, layer expressions and views. Setup, teardown and the
 * query helpers come from the fixture, so each test only creates a control, acts through the
 * control, the SDK or the map, and waits for the rendered result. The tests cover creating the
 * control and its ready errors, floor selection, filters, taps, camera-target listeners, the
 * render-loop thread, the layer wiring, floor geometry, tile fading, the position indicator and
 * 3D-model cleanup. The static helpers read class constants and search child views.
 */
package com.quadarix.core;

import static android.os.Looper.getMainLooper;
import static com.quadarix.core.QuadaRixSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.layers.LayerKt;
import com.mapbox.maps.extension.style.sources.SourceKt;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.mapbox.MPLayers;
import com.quadarix.mapbox.MPMapConfig;
import com.quadarix.mapbox.internal.Sources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MapControlTest extends MapControlFixture {
    /**
     * Marker ids floor index 1 shows, in source order.
     */
    private static final List<String> FLOOR_1 = List.of("meeting-north", "meeting-south", "office101", "printer1");

    @Test
    public void creatingTheControlRendersTheDefaultVenuesDefaultFloor() {
        create(config());
        // Without any selection, the control picks venue1, its building1 and floor index 0.
        assertEquals("venue1", control.getCurrentVenue().getId());
        assertEquals(0, control.getCurrentFloorIndex());
        assertEquals("building1", control.getCurrentBuilding().getId());
        Feature cafe = feature("cafe");
        assertEquals("Café", cafe.getStringProperty("formattedLabel"));
        String icon = cafe.getStringProperty("iconId");
        // The icon id the feature names must be registered as an image in the style, or the marker
        // would draw no icon.
        map.getStyle(style -> assertTrue(style.hasStyleImage(icon)));
        assertEquals("#F2A93B", feature("cafe_polygon").getStringProperty("fillColor"));
        assertTrue(feature("cafe_polygon").getBooleanProperty("isPolygon"));
        // The watermark sits at the end side (the right in LTR) of the bottom.
        layOut();
        ImageView watermark = mapView.findViewById(R.id.mp_watermark);
        // Maps the drawable's bounds through the image matrix to get where the image is actually
        // drawn inside the ImageView.
        RectF drawn = new RectF(watermark.getDrawable().getBounds());
        watermark.getImageMatrix().mapRect(drawn);
        // The left edge plus the drawn right edge gives the image's right edge in map-view
        // coordinates, which must reach the view width within one pixel.
        assertEquals(mapView.getWidth(), watermark.getLeft() + drawn.right, 1);
    }

    @Test
    public void aControlCanBeMadeBeforeTheMapViewIsLaidOut() {
        // A fresh view that is never measured or laid out replaces the fixture's view, so the
        // control is created on a view with no size.
        mapView = new MapView(activity);
        map = mapView.getMapboxMap();
        control = MapControl.create(config(), error -> events.add("ready " + error));
        waitFor(() -> events.contains("ready null"));
        assertEquals("venue1", control.getCurrentVenue().getId());
    }

    @Test
    public void theReadyListenerHearsTheSdksOwnErrorWhenTheLoadFailsBeforeOrAfterCreate() throws IOException {
        // Drops the SDK the fixture loaded, so the next load starts with nothing cached.
        QuadaRix.destroy();
        // Starts and stops a backend on port 0 to get a URL where nothing answers.
        Backend down = Backend.start(0);
        down.stop();
        System.setProperty(QuadaRixInternal.BACKEND_URL_PROPERTY, down.url());
        List<MIError> errors = new CopyOnWriteArrayList<>();
        // Created before any load, so its listener is the first of the two that must report the
        // failure.
        control = MapControl.create(config(), errors::add);
        // Loading an uncached solution against the dead backend fails with status 408.
        assertEquals(408, QuadaRixSyncTest.load("nothing-cached", null).getStatus());
        MapView other = new MapView(activity);
        // A second control, made after the failed load on its own view, must also hear the error.
        MapControl late = MapControl.create(new MPMapConfig.Builder(activity, other.getMapboxMap(), other, "demo", true).build(), errors::add);
        // Each listener reports once, so two errors are expected; the late control is destroyed
        // here because the fixture only destroys control.
        waitFor(() -> errors.size() == 2);
        late.destroy();
        assertEquals(List.of(408, 408), errors.stream().map(MIError::getStatus).collect(Collectors.toList()));
    }

    @Test
    public void laterSyncsKeepTheAppsFilterAndAFailedOneDoesNotStopRendering() {
        create(config());
        // Of the allowed types only the cafe is on floor 0; the null second argument is passed as
        // it stands.
        control.setFilter(new MPFilter.Builder().setTypes(List.of("cafe", "office", "lounge")).build(), null);
        waitFor(() -> markers().equals(List.of("cafe")));
        // The next appconfig request answers 404, so the sync returns an error, yet rendering must
        // go on.
        backend.failOnce("appconfig", 404);
        assertNotNull(QuadaRixSyncTest.sync(QuadaRix::synchronizeContent));
        control.selectFloor(1);
        // Only office101 shows on floor 1, so the filter survived the failed sync.
        waitFor(() -> markers().equals(List.of("office101")));
        // The staff role's sync brings the lounge, which the filter keeps.
        QuadaRix.applyUserRoles(QuadaRix.getUserRoles().getUserRoles().stream()
                .filter(role -> role.getId().equals("staff")).collect(Collectors.toList()));
        // The lounge is expected on floor index 2 after the staff-role sync.
        control.selectFloor(2);
        waitFor(() -> markers().equals(List.of("lounge")));
        // Ready fires once even after the later syncs.
        assertEquals(1, events.stream().filter(e -> e.startsWith("ready")).count());
    }

    @Test
    public void aFloorPickedByCallOrInTheSelectorIsRendered() {
        create(config());
        control.selectFloor(1);
        waitFor(() -> markers().equals(FLOOR_1));
        // find only searches the map view's direct children.
        MPDefaultFloorSelector selector = find(mapView, MPDefaultFloorSelector.class);
        // A column sized to its buttons at the end side, vertically centred: the rest of the map takes taps.
        layOut();
        // The selector's right edge is flush with the view, it is narrower than a quarter of the
        // width, and its centre lies within a pixel of half the height.
        assertEquals(mapView.getWidth(), selector.getRight());
        assertTrue(selector.getWidth() < mapView.getWidth() / 4);
        assertEquals(mapView.getHeight() / 2, (selector.getTop() + selector.getBottom()) / 2, 1);
        // The first child button leads to floor index 2, whose markers are canteen and boardroom.
        selector.getChildAt(0).performClick();
        waitFor(() -> markers().equals(List.of("canteen", "boardroom")));
        // The floor listener heard both the call to floor 1 and the click to floor 2.
        assertTrue(events.containsAll(List.of("building1 1", "building1 2")));
        assertEquals(2, control.getCurrentFloorIndex());
    }

    @Test
    public void inManualFloorModeWithoutASelectorTheBuildingIsFoundAndAFloorPicked() {
        // Manual mode with no selector view shown; the test still expects the control to find the
        // current building.
        control = MapControl.create(new MPMapConfig.Builder(activity, map, mapView, "demo", true)
                .setFloorSelectionMode(MPSelectionMode.MANUAL).setShowFloorSelector(false).build(), error -> events.add("ready " + error));
        // Both conditions are needed before selectFloor, since the call only makes sense once a
        // building is known.
        waitFor(() -> events.contains("ready null") && control.getCurrentBuilding() != null);
        control.selectFloor(1);
        waitFor(() -> markers().equals(FLOOR_1));
    }

    @Test
    public void aFilterShowsItsLocationsAndShowLocationsAddsToIt() {
        create(config());
        control.selectFloor(1);
        // On floor 1, only the two meeting rooms have the meeting-room type.
        control.setFilter(new MPFilter.Builder().setTypes(List.of("meeting-room")).build(), null);
        waitFor(() -> markers().equals(List.of("meeting-north", "meeting-south")));
        double lng = map.getCameraState().getCenter().longitude();
        // Once the filtered markers show, the camera centre's longitude must match within 1e-6.
        assertEquals(9.92016, lng, 1e-6);
        // showLocations with the office locations adds office101 to the filtered set rather than
        // replacing it.
        control.showLocations(LocationStore.getInstance().getLocations(new MPFilter.Builder().setTypes(List.of("office")).build()), false);
        waitFor(() -> markers().equals(List.of("meeting-north", "meeting-south", "office101")));
        control.clearLocations();
        control.clearFilter();
        // Clearing both the shown locations and the filter brings back floor 1's full marker list.
        waitFor(() -> markers().equals(FLOOR_1));
    }

    @Test
    public void aTapSelectsTheRoomUnderItUnlessTheMapClickListenerTakesIt() {
        create(config());
        List<MPLocation> selected = new ArrayList<>();
        control.setOnLocationSelectedListener(selected::add);
        tap(9.92006, 57.04814);
        // Only the cafe tap selects anything; the second tap adds nothing to the list.
        tap(9.9207, 57.0482);
        assertEquals(List.of("cafe"), selected.stream().map(MPLocation::getLocationId).collect(Collectors.toList()));
        // Highlighted below the room's own polygon zoom too.
        map.setCamera(new CameraOptions.Builder().zoom(17.5).build());
        // Polls until the cafe polygon carries the highlight fill, since the style change is not
        // immediate.
        waitFor(() -> features().stream().anyMatch(f -> f.id().equals("cafe_polygon")
                && "#ff5a00".equals(f.getStringProperty("fillColor"))));
        List<List<MPLocation>> clicks = new ArrayList<>();
        // With a map click listener set, the tap's locations go to it, reception first, and the
        // selection list stays at one entry.
        control.setOnMapClickListener((latLng, locations) -> clicks.add(locations));
        tap(9.92006, 57.04804);
        assertEquals("reception", clicks.get(0).get(0).getLocationId());
        assertEquals(1, selected.size());
    }

    @Test
    public void aCameraMoveReportsTheVenueAndBuildingAtItsTarget() {
        create(config());
        // A null venue or building is recorded as "null", so a move onto empty ground is visible
        // in the events.
        control.setOnVenueFoundAtCameraTargetListener(venue -> events.add("venue " + (venue == null ? null : venue.getId())));
        control.setOnBuildingFoundAtCameraTargetListener(building -> events.add("at " + (building == null ? null : building.getId())));
        // The first move goes off the venue and reports nulls; the second lands in building1. The
        // exact four-event order is asserted with no wait, right after the calls.
        map.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(10.5, 57.0)).build());
        map.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(9.9204, 57.0482)).build());
        assertEquals(List.of("venue null", "at null", "venue venue1", "at building1"),
                events.stream().filter(e -> e.startsWith("venue") || e.startsWith("at")).collect(Collectors.toList()));
    }

    @Test
    public void theRenderLoopOutlivesAMissingCameraAndEndsWithTheControl() throws InterruptedException {
        MPIMapConfig config = config();
        // Wraps the real provider so the camera operator can be withheld on demand; the config
        // field is swapped before create so the control only ever sees the wrapper.
        ToggledCamera provider = new ToggledCamera(config.mMapProvider);
        config.mMapProvider = provider;
        create(config);
        provider.off = true;
        int asked = provider.askedWhileOff.get();
        // The control asking again while the camera is off shows that the loop keeps running
        // instead of dying.
        waitFor(() -> provider.askedWhileOff.get() > asked);
        provider.off = false;
        control.selectFloor(1);
        // After the camera returns, a floor change still renders.
        waitFor(() -> markers().equals(FLOOR_1));
        // The loop threads are found by name prefix.
        Set<Thread> loops = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("MISDKRenderLoop")).collect(Collectors.toSet());
        assertFalse(loops.isEmpty());
        control.destroy();
        // Cleared so the fixture's teardown does not destroy the control a second time.
        control = null;
        // Each loop gets up to two seconds to end after destroy.
        for (Thread loop : loops) loop.join(2000);
        assertTrue(loops.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void aNameWithReplacementCharactersIsLabelledAsItIs() {
        // The parsed name is Bar $1 \ 2, with a dollar-digit pair and a backslash, which a regex
        // replacement string would treat as a group reference and an escape.
        MPLocation location = MPJsonParser.parse("{\"id\": \"x\", \"type\": \"cafe\", \"name\": \"Bar $1 \\\\ 2\","
                + " \"geometry\": {\"type\": \"Point\", \"coordinates\": [9.92, 57.048]}}", MPLocation.class);
        MPDisplayRule rule = location.getDisplayRule();
        // The template puts the name before a literal "!".
        rule.setLabel("{{name}}!");
        // The label must carry the dollar and the backslash exactly as they are.
        assertEquals("Bar $1 \\ 2!", new MPLocationViewModel(location, rule, "test", 20f, 0f, false).propertyData.labelText);
    }

    @Test
    public void theStyleHoldsEveryLayerWithItsSourceStyledFromTheFeatures() {
        create(config());
        // The 18 public String constants of MPLayers are the layer ids.
        List<String> layers = constants(MPLayers.class);
        assertEquals(18, layers.size());
        // Each layer's source id must resolve to a source in the style; the layer id is the
        // failure message, and a missing layer throws NullPointerException.
        map.getStyle(style -> layers.forEach(id -> assertNotNull(id, SourceKt.getSource(style, LayerKt.getLayer(style, id).getSourceId()))));
        // The POI layer is styled from feature properties: icon from iconId, text only when
        // labelType is "floating" and otherwise empty, size from labelSize, order from sortKey.
        assertEquals("[\"image\",[\"get\",\"iconId\"]]", property(MPLayers.POI, "iconImage"));
        assertEquals("[\"match\",[\"get\",\"labelType\"],\"floating\",[\"get\",\"formattedLabel\"],\"\"]",
                property(MPLayers.POI, "textField"));
        assertEquals("[\"get\",\"labelSize\"]", property(MPLayers.POI, "textSize"));
        assertEquals("[\"get\",\"sortKey\"]", property(MPLayers.POI, "symbolSortKey"));
        String size = "[\"get\",\"labelSize\"]";
        // Base-2 exponential interpolation on zoom scales the flat label so its factor doubles at
        // each stop from 22 to 25 (1, 2, 4, 8), making the label grow with the map.
        assertEquals("[\"interpolate\",[\"exponential\",2],[\"zoom\"],1,[\"*\"," + size + ",2.384185791015625E-7],22,[\"*\","
                + size + ",1],23,[\"*\"," + size + ",2],24,[\"*\"," + size + ",4],25,[\"*\"," + size + ",8]]",
                property(MPLayers.FLAT_LABEL, "textSize"));
    }

    @Test
    public void theFloorInViewShowsItsFloorplanWallsAndExtrusionsAsTheyArrive() {
        QuadaRix.destroy();
        // The control exists before any data and has no ready listener, so it must pick up the
        // solution loaded afterwards.
        control = MapControl.create(config(), null);
        assertNull(QuadaRixSyncTest.load("demo", null));
        // On floor 0 the three sources hold one feature each, tied to the reception.
        waitFor(() -> ids(Sources.FLOORPLAN).equals(List.of("floorplan0")) && ids(Sources.WALL).equals(List.of("reception_wall"))
                && ids(Sources.EXTRUSION).equals(List.of("reception_extrusion")));
        Feature wall = features(Sources.WALL).get(0);
        // Walls carry their colour and height as feature properties.
        assertTrue(wall.hasProperty("color") && wall.hasProperty("height"));
        control.selectFloor(2);
        waitFor(() -> ids(Sources.FLOORPLAN).equals(List.of("floorplan2")) && ids(Sources.WALL).equals(List.of("canteen_wall"))
                && ids(Sources.EXTRUSION).equals(List.of("canteen_extrusion")));
        // The rules decide what shows.
        location("canteen").getDisplayRule().setWallVisible(false);
        // Hiding walls in the canteen's rule empties the wall source with no further call to the
        // control.
        waitFor(() -> ids(Sources.WALL).isEmpty());
    }

    @Test
    public void theTileOverlayFadesInOverOneZoomLevelFromTheTransitionLevelUnlessFadingIsOff() {
        create(new MPMapConfig.Builder(activity, map, mapView, "demo", true).setQuadaRixTransitionLevel(17.5).build());
        // Opacity rises linearly from 0 at the 17.5 transition level to 1 at 18.5, one zoom level
        // later.
        assertEquals("[\"interpolate\",[\"linear\"],[\"zoom\"],17.5,0,18.5,1]", property("quadaRixTileLayer", "rasterOpacity"));
        MapView unfaded = new MapView(activity);
        // property() reads the map field, so reassigning it points the later query at the new
        // view.
        map = unfaded.getMapboxMap();
        // Only a config is built here, with no control, and the step expression is still expected
        // on this map: opacity 0 below 17.5 and 1 from it.
        new MPMapConfig.Builder(activity, map, unfaded, "demo", true).setTileFadeInEnabled(false).setQuadaRixTransitionLevel(17.5).build();
        waitFor(() -> "[\"step\",[\"zoom\"],0,17.5,1]".equals(property("quadaRixTileLayer", "rasterOpacity")));
    }

    @Test
    public void aPositionOfTheAppsProviderShowsTheBlueDotWithItsAccuracyCircleUntilHidden() {
        create(config());
        List<OnPositionUpdateListener> listeners = new ArrayList<>();
        // A provider that only keeps its listeners, so the test delivers positions itself.
        QuadaRix.setPositionProvider(new MPPositionProvider() {
            public void addOnPositionUpdateListener(OnPositionUpdateListener listener) { listeners.add(listener); }
            public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) { listeners.remove(listener); }
        });
        AtomicReference<MPPoint> at = new AtomicReference<>();
        MPPositionResultInterface position = new MPPositionResultInterface() {
            public MPPoint getPoint() { return at.get(); }
            public double getAccuracy() { return 5; }
            public boolean hasBearing() { return false; }
            public double getBearing() { return 0; }
            public boolean hasFloor() { return false; }
            public int getFloorIndex() { return 0; }
        };
        // A first position without a point, then one with.
        listeners.get(0).onPositionUpdate(position);
        // The first, point-less update is processed before the point is set.
        shadowOf(getMainLooper()).idle();
        at.set(new MPPoint(new MPLatLng(57.0482, 9.9204)));
        listeners.get(0).onPositionUpdate(position);
        // The rule came before the first position; its icon is shown all the same.
        waitFor(() -> data(Sources.POSITIONING_CIRCLE_FILL) != null && image(Sources.POSITIONING_ICON));
        assertEquals(Point.fromLngLat(9.9204, 57.0482), Point.fromJson(data(Sources.POSITIONING_CIRCLE_CENTER)));
        double circleSize = Feature.fromJson(data(Sources.POSITIONING_CIRCLE_FILL)).getNumberProperty("circleSize").doubleValue();
        // Circle size is the accuracy divided by 0.019 times the cosine of the latitude; with 5
        // and 57.0482°, cos ≈ 0.5439, giving about 484.
        assertEquals(5 / (0.019 * Math.cos(Math.toRadians(57.0482))), circleSize, 1e-9);
        assertEquals("\"visible\"", property(MPLayers.POSITIONING_CIRCLE, "visibility"));
        assertEquals("1.0", property(MPLayers.POSITIONING_POI, "iconOpacity"));
        MPIPositionPresenter presenter = control.getMapProvider().getPositionPresenter();
        assertTrue(presenter.isVisible());
        presenter.setVisible(false);
        // Hides the presenter and updates it with a null position; the circle layer turns "none"
        // and, after the looper runs, the icon opacity is 0.
        presenter.update(null, false, 1f);
        waitFor(() -> "\"none\"".equals(property(MPLayers.POSITIONING_CIRCLE, "visibility")));
        shadowOf(getMainLooper()).idle();
        assertEquals("0.0", property(MPLayers.POSITIONING_POI, "iconOpacity"));
        assertFalse(presenter.isVisible());
        // The solution's position-indicator rule; a stroke colour set on it reaches the circle
        // layer once updateDisplayRule is called.
        MPDisplayRule rule = QuadaRix.getInternal().getDisplayRuleManager().get().getDisplayRule(MPSolutionDisplayRule.POSITION_INDICATOR);
        rule.setPolygonStrokeColor("#FF0000");
        presenter.updateDisplayRule(rule);
        waitFor(() -> "\"#FF0000\"".equals(property(MPLayers.POSITIONING_CIRCLE, "circleStrokeColor")));
        QuadaRix.setPositionProvider(null);
        // Clearing the provider removes the listener the SDK registered.
        assertTrue(listeners.isEmpty());
    }

    @Test
    public void aRulesModelIsAddedToTheStyleAndTheMapViewsDestructionRemovesItTheLayersAndTheirSources() {
        create(config());
        MPDisplayRule cafe = location("cafe").getDisplayRule();
        cafe.setModel3DVisible(true);
        cafe.setModel3DModel(backend.url() + "/models/scene.glb");
        AtomicBoolean found = new AtomicBoolean();
        waitFor(() -> {
            // Waits until the rule has a non-empty model path and the style holds a model under
            // that path.
            map.getStyle(style -> found.set(!cafe.getModel3DPath().isEmpty() && style.hasStyleModel(cafe.getModel3DPath())));
            return found.get();
        });
        // Only the MapView is destroyed, not the control, yet every layer, every source and the
        // model must leave the style.
        mapView.onDestroy();
        List<String> layers = constants(MPLayers.class);
        List<String> sources = constants(Sources.class);
        AtomicBoolean gone = new AtomicBoolean();
        waitFor(() -> {
            map.getStyle(style -> gone.set(layers.stream().allMatch(id -> LayerKt.getLayer(style, id) == null)
                    && sources.stream().allMatch(id -> SourceKt.getSource(style, id) == null)
                    && !style.hasStyleModel(cafe.getModel3DPath())));
            return gone.get();
        });
    }

    private List<String> ids(String sourceId) {
        return features(sourceId).stream().map(Feature::id).collect(Collectors.toList());
    }

    private static MPLocation location(String id) {
        // Searches all locations with a null filter; orElseThrow fails the test when the id is
        // absent.
        return LocationStore.getInstance().getLocations(null).stream().filter(l -> l.getLocationId().equals(id)).findFirst().orElseThrow();
    }

    private boolean image(String imageId) {
        AtomicBoolean found = new AtomicBoolean();
        map.getStyle(style -> found.set(style.hasStyleImage(imageId)));
        return found.get();
    }

    /** The string constants of a Kotlin class's companion, e.g. the layer ids. */
    private static List<String> constants(Class<?> type) {
        List<String> values = new ArrayList<>();
        for (Field field : type.getFields()) {
            try {
                if (field.getType() == String.class) values.add((String) field.get(null));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return values;
    }

    private static <T> T find(ViewGroup group, Class<T> type) {
        // Returns the first direct child of the type; deeper descendants are not searched.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The map provider, with a camera that can be taken away. */
    private static final class ToggledCamera implements MPIMapProvider {
        private final MPIMapProvider provider;
        /**
         * Volatile, because the test thread writes it while the control's threads read it.
         */
        volatile boolean off;
        final AtomicInteger askedWhileOff = new AtomicInteger();

        ToggledCamera(MPIMapProvider provider) {
            this.provider = provider;
        }

        public MPICameraOperator getCameraOperator() {
            // Counts only the requests made while the camera is off, which the render-loop test
            // waits on.
            if (off) askedWhileOff.incrementAndGet();
            return off ? null : provider.getCameraOperator();
        }

        public MPIPositionPresenter getPositionPresenter() {
            return provider.getPositionPresenter();
        }

        public List<MPFeatureType> getHiddenFeatures() {
            return provider.getHiddenFeatures();
        }

        public void setHiddenFeatures(List<MPFeatureType> features) {
            provider.setHiddenFeatures(features);
        }

        public void setViewModels(List<MPViewModel> viewModels) {
            provider.setViewModels(viewModels);
        }

        public void setFloorplans(List<MPLocation> floorplans) {
            provider.setFloorplans(floorplans);
        }

        public void setOnMapClickListener(Consumer<MPLatLng> listener) {
            provider.setOnMapClickListener(listener);
        }

        public void setOnCameraEventListener(Consumer<MPCameraEvent> listener) {
            provider.setOnCameraEventListener(listener);
        }

        public MPIRouteRenderer getRouteRenderer() {
            return provider.getRouteRenderer();
        }
    }
}
