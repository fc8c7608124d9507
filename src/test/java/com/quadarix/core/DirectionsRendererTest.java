/*
 * Robolectric tests that draw a three-leg route from reception to canteen on the fixture's map
 * control and check the drawing by reading back the map's GeoJSON sources. render() must run
 * first: it queries the route, keeps its legs as the expected values and hands the route to a new
 * renderer, which draws asynchronously. waitShown polls until the line source, the current floor
 * and the markers all match one leg. It then drains the main looper so that a second drawing of
 * that leg cannot change the result afterwards. Legs are switched by renderer calls and by a tap
 * beside an end marker, and the tests also cover the leg listener, clear() and a route set off the
 * main thread.
 */
package com.quadarix.core;

import static android.os.Looper.getMainLooper;
import static com.quadarix.core.QuadaRixSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.ScreenCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DirectionsRendererTest extends MapControlFixture {
    /**
     * Source ids as the renderer writes them; line() and markerPoints() read their features by
     * these names.
     */
    private static final String STATIC_ROUTE = "ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE";
    private static final String ANIMATED_ROUTE = "ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE";
    private static final String ROUTE_MARKERS = "MIRouteMarkerSource";
    /**
     * Set by render(); the tests use it only after render() has run.
     */
    private MPDirectionsRenderer renderer;
    private List<MPRouteLeg> legs;

    /**
     * The route is fetched synchronously through the directions service helper, so legs are known
     * before the renderer has drawn anything.
     */
    private void render() {
        create(config());
        MPRoute route = DirectionsServiceTest.query(DirectionsServiceTest.point("reception"), DirectionsServiceTest.point("canteen")).getRoute();
        legs = route.getLegs();
        renderer = new MPDirectionsRenderer(control);
        renderer.setRoute(route);
    }

    @Test
    public void aRouteTwoFloorsUpIsDrawnLegByLeg() throws InterruptedException {
        render();
        // The route climbs two floors, and each leg ends on its own floor index, 0, 1 and 2.
        assertEquals(List.of(0, 1, 2), legs.stream().map(leg -> leg.getEndLocation().getFloorIndex()).collect(Collectors.toList()));
        // Leg 1 starts with the elevator step, so leg 0 ends where the elevator ride begins.
        assertEquals("elevator", legs.get(1).getSteps().get(0).getHighway());
        waitShown(0);
        // The start marker and the end marker, which names the elevator ride.
        assertEquals(List.of(point(legs.get(0).getStartLocation()), point(legs.get(0).getEndLocation())), markerPoints());
        // The background line under the foreground line, in the resources' colours and the renderer's widths.
        assertEquals(List.of(String.valueOf(0xFF1B3F7A), "8.0", String.valueOf(0xFF3071D9), "5.0"),
                List.of(property("staticRouteLayer", "lineColor"), property("staticRouteLayer", "lineWidth"),
                        property("animatedRouteLayer", "lineColor"), property("animatedRouteLayer", "lineWidth")));
        // Each marker's iconId must already be added to the style as an image, or the marker would
        // be drawn without a picture.
        for (Feature marker : features(ROUTE_MARKERS)) {
            map.getStyle(style -> assertTrue(style.hasStyleImage(marker.getStringProperty("iconId"))));
        }
        // Every point of leg 0 must fall inside the checked screen area, 0 to 1080 by 0 to 1920
        // pixels with the edges included, so the camera shows the whole leg.
        for (MPPoint point : legs.get(0).getPoints()) {
            ScreenCoordinate pixel = map.pixelForCoordinate(point(point));
            assertTrue(pixel.getX() > -1 && pixel.getX() < 1081 && pixel.getY() > -1 && pixel.getY() < 1921);
        }
        // The foreground line has grown over the whole leg once the animation is through (Robolectric repeats it once).
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Once the animation has run, the animated source holds the same coordinates as the static
        // one.
        assertEquals(line(STATIC_ROUTE), line(ANIMATED_ROUTE));
    }

    @Test
    public void legsAreSteppedByCallsAndTheEndMarkerAndClearRemovesTheRoute() throws InterruptedException {
        render();
        // A copy-on-write list lets waitShown and the final check read the list while the listener
        // may still be adding to it.
        List<Integer> selected = new CopyOnWriteArrayList<>();
        renderer.setOnLegSelectedListener(selected::add);
        waitShown(0);
        renderer.nextLeg();
        waitShown(1);
        ScreenCoordinate end = map.pixelForCoordinate(point(legs.get(1).getEndLocation()));
        // The tap lands 5 px right of the marker at leg 1's end, close enough to hit it, and moves
        // the renderer on to leg 2.
        tapPixel(end.getX() + 5, end.getY());
        waitShown(2);
        renderer.previousLeg();
        waitShown(1);
        renderer.selectLegIndex(0);
        waitShown(0);
        // Traced: nextLeg gives 1, the marker tap gives 2, previousLeg gives 1 and
        // selectLegIndex(0) gives 0; the first drawing of leg 0 added nothing.
        assertEquals(List.of(1, 2, 1, 0), selected);
        renderer.clear();
        // clear() empties both the line source and the marker source; waitFor polls because the
        // removal is asynchronous.
        waitFor(() -> features(STATIC_ROUTE).isEmpty() && features(ROUTE_MARKERS).isEmpty());
    }

    @Test
    public void inContextualModeTheLastLegHasNoNextMarker() throws InterruptedException {
        render();
        waitShown(0);
        // Contextual mode with a 10 m reach and icon scope; the assertion below shows that the
        // last leg then keeps only its start marker.
        renderer.useContentOfNearbyLocations(new MPContextualInfoSettings.Builder().setMaxDistance(10)
                .setContextualInfoScope(MPContextualInfoScope.ICON).build());
        renderer.selectLegIndex(2);
        waitShown(2);
        // Leg 2 has no following leg, so no end marker is placed.
        assertEquals(List.of(point(legs.get(2).getStartLocation())), markerPoints());
    }

    /**
     * The test passes as long as running the queued work after clear() throws nothing; it makes no
     * assertion.
     */
    @Test
    public void aRouteSetOffTheMainThreadAndClearedBeforeItsFloorIsSelectedIsDropped() throws InterruptedException {
        create(config());
        MPRoute route = DirectionsServiceTest.query(DirectionsServiceTest.point("reception"), DirectionsServiceTest.point("canteen")).getRoute();
        renderer = new MPDirectionsRenderer(control);
        // join() makes sure setRoute has finished and queued its main-thread work before clear()
        // runs.
        Thread worker = new Thread(() -> renderer.setRoute(route));
        worker.start();
        worker.join();
        renderer.clear();
        // The floor selection queued by setRoute finds no route and does nothing.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the leg is drawn, its end marker placed (the start marker on the last leg) and its floor shown. */
    private void waitShown(int leg) throws InterruptedException {
        // The expected line, with each point rounded the way a source gives it back.
        List<Point> points = legs.get(leg).getPoints().stream().map(DirectionsRendererTest::point).collect(Collectors.toList());
        // Index 2 is the last of the three legs, where the start point is the marker to find; on
        // every other leg it is the end point.
        BooleanSupplier shown = () -> line(STATIC_ROUTE).equals(points) && control.getCurrentFloorIndex() == leg
                && markerPoints().contains(points.get(leg == 2 ? 0 : points.size() - 1));
        waitFor(shown);
        // A leg is drawn twice, for the call and for the floor change: let the other drawing land too.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown.getAsBoolean());
    }

    private List<Point> line(String source) {
        List<Feature> features = features(source);
        // An empty source gives an empty list, so a comparison fails until the leg is drawn
        // instead of throwing.
        return features.isEmpty() ? List.of() : ((LineString) features.get(0).geometry()).coordinates();
    }

    private List<Point> markerPoints() {
        // Every feature in the marker source is cast to a Point; any other geometry would throw
        // ClassCastException.
        return features(ROUTE_MARKERS).stream().map(f -> (Point) f.geometry()).collect(Collectors.toList());
    }

    /** As a source gives it back: GeoJSON keeps 7 decimals. */
    private static Point point(MPPoint point) {
        // The point is built in longitude, latitude order and round-tripped through JSON, so
        // equals() compares it exactly with coordinates read from a source.
        return Point.fromJson(Point.fromLngLat(point.getLatLng().getLng(), point.getLatLng().getLat()).toJson());
    }
}
