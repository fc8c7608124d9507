/*
 * Drives one scripted session against the SDK inside a Robolectric-hosted activity and prints each
 * step with an "[example]" prefix. Most asynchronous steps are followed by waitFor, which keeps
 * draining the main looper until a condition holds. That condition reads either AtomicReferences
 * filled by SDK callbacks or the map's GeoJSON labels, and waitFor throws after thirty seconds.
 * shown() reads those labels from the style's source. The mapView field is assigned at the start
 * of run, and shown and tap read it, so they only work after that assignment.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.extension.style.sources.SourceKt;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.quadarix.core.MPDirectionsRenderer;
import com.quadarix.core.MPDirectionsService;
import com.quadarix.core.MPFilter;
import com.quadarix.core.MPLocation;
import com.quadarix.core.MPRoute;
import com.quadarix.core.MPRouteLeg;
import com.quadarix.core.MPRouteStep;
import com.quadarix.core.MPUserRole;
import com.quadarix.core.MapControl;
import com.quadarix.core.QuadaRix;
import com.quadarix.mapbox.MPMapConfig;
import com.quadarix.mapbox.internal.Sources;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The example host app: an Activity holding a Mapbox MapView loads the SDK with the sample API
 * key, creates the map control, then filters by a category, selects another floor, taps a room,
 * applies a user role and computes a route between two rooms, stepping through its legs. It prints
 * what the SDK reports through its listeners. Robolectric is the Android host: {@link #main} starts
 * it through its JUnit runner, which runs {@link #run} in the Android sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Sent both with the SDK load and with the map config builder.
     */
    private static final String API_KEY = "demo";

    /** The app's one screen: a full-size map. */
    public static class MapActivity extends Activity {
        /**
         * Assigned in onCreate, so it is set once the Robolectric controller's setup() has run the
         * lifecycle.
         */
        MapView mapView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mapView = new MapView(this);
            setContentView(mapView);
        }
    }

    public static void main(String[] args) {
        // Set before JUnitCore runs the class, so it is in place when the Robolectric runner
        // starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // A backend URL given with -D is kept, and the local one is only a fallback; run prints
        // this property after loading.
        if (System.getProperty("quadarix.backend.url") == null) {
            System.setProperty("quadarix.backend.url", "http://localhost:8080");
        }
        // The Robolectric runner runs run() as the class's only @Test, and failures are collected
        // in the Result rather than thrown here.
        Result result = new JUnitCore().run(ExampleApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // A waitFor timeout, for example, prints its trace and then makes the exit status 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private MapView mapView;

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so onCreate has built the
        // MapView before get() returns.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        mapView = activity.mapView;

        AtomicReference<String> loaded = new AtomicReference<>();
        // The callback's error is null on success; storing a non-null marker either way lets the
        // wait end on failure too, with the error text kept for printing.
        QuadaRix.load(activity, API_KEY, error -> loaded.set(error == null ? "ready" : error.toString()));
        waitFor(() -> loaded.get() != null, "the SDK to load");
        print("SDK loaded from " + System.getProperty("quadarix.backend.url") + ": " + loaded.get());
        // A failed load returns without a failure, so main still exits with 0.
        if (!QuadaRix.isReady()) return;

        AtomicReference<String> setUp = new AtomicReference<>();
        MapControl mapControl = MapControl.create(
                new MPMapConfig.Builder(activity, mapView.getMapboxMap(), mapView, API_KEY, true).build(),
                error -> setUp.set(error == null ? "set up" : error.toString()));
        // Registered before the setup wait, so floor changes and selections from every later step
        // are printed.
        mapControl.addOnFloorUpdateListener((buildingId, floorIndex) -> print("Floor shown: " + floorIndex + " of " + buildingId));
        mapControl.setOnLocationSelectedListener(location -> print("Selected: " + location.getName()));
        // Waits for the setup callback and also for at least one label in the source, so the first
        // printed list is not taken before features arrive.
        waitFor(() -> setUp.get() != null && !shown().isEmpty(), "the map control");
        print("Map control " + setUp.get());
        printShown(mapControl);

        mapControl.setFilter(new MPFilter.Builder().setCategories(List.of("food")).build(), null);
        // Exactly one labelled feature must remain; any other count keeps polling until the
        // timeout.
        waitFor(() -> shown().size() == 1, "the filter");
        print("Filtered by category 'food':");
        printShown(mapControl);
        // Cleared before the floor changes, so the following checks see unfiltered labels.
        mapControl.clearFilter();

        mapControl.selectFloor(1);
        // The wait tests for a label rather than the floor index, because shown() reflects what
        // the source holds.
        waitFor(() -> shown().contains("Meeting room North"), "floor 1");
        printShown(mapControl);

        // Longitude comes first, then latitude, as Point.fromLngLat takes them; a selection is
        // printed by the listener registered earlier.
        tap(9.92026, 57.04834);

        mapControl.selectFloor(2);
        waitFor(() -> shown().contains("Canteen"), "floor 2");
        printShown(mapControl);
        // orElseThrow ends the test with NoSuchElementException when no role has the id "staff".
        MPUserRole staff = QuadaRix.getUserRoles().getUserRoles().stream()
                .filter(role -> "staff".equals(role.getId())).findFirst().orElseThrow();
        QuadaRix.applyUserRoles(List.of(staff));
        waitFor(() -> shown().contains("Staff lounge"), "the staff role");
        print("Applied the user role '" + staff.getName() + "':");
        printShown(mapControl);

        List<MPLocation> all = new ArrayList<>();
        // A null first argument and a filter built with no criteria are passed; the callback fills
        // the list that the next wait polls.
        QuadaRix.getLocationsAsync(null, new MPFilter.Builder().build(), (locations, error) -> all.addAll(locations));
        waitFor(() -> !all.isEmpty(), "the locations");
        // find throws when no location has exactly that name.
        MPLocation reception = find(all, "Reception");
        MPLocation canteen = find(all, "Canteen");

        AtomicReference<MPRoute> route = new AtomicReference<>();
        MPDirectionsService directions = new MPDirectionsService();
        // On an error the route stays null, so after printing it the wait below runs to its
        // timeout.
        directions.setRouteResultListener((result, error) -> {
            if (error != null) print("Route error: " + error);
            else route.set(result.getRoute());
        });
        directions.query(reception.getPoint(), canteen.getPoint());
        waitFor(() -> route.get() != null, "the route");
        print("Route from " + reception.getName() + " to " + canteen.getName() + ":");
        List<MPRouteLeg> legs = route.get().getLegs();
        for (int i = 0; i < legs.size(); i++) {
            MPRouteLeg leg = legs.get(i);
            print("  leg " + i + ": " + leg.getSteps().stream().map(MPRouteStep::getHighway).collect(Collectors.toList())
                    + ", ends on floor " + leg.getEndLocation().getFloorIndex() + " (" + leg.getEndFloorName() + ")");
        }

        // The renderer draws on this map control, whose current floor is printed after each leg
        // change.
        MPDirectionsRenderer renderer = new MPDirectionsRenderer(mapControl);
        renderer.setOnLegSelectedListener(legIndex -> print("Leg " + legIndex + " selected"));
        renderer.setRoute(route.get());
        // Idling runs the renderer's posted main-thread work before the floor is read.
        idle();
        print("Rendering leg 0 on floor " + mapControl.getCurrentFloorIndex());
        // Starts at 1 because leg 0 was printed after setRoute; each nextLeg is followed by idle
        // before the floor is printed.
        for (int i = 1; i < legs.size(); i++) {
            renderer.nextLeg();
            idle();
            print("Rendering leg " + i + " on floor " + mapControl.getCurrentFloorIndex());
        }
        renderer.clear();

        // The map control is destroyed before the SDK, and idle then runs whatever work those
        // calls posted.
        mapControl.destroy();
        QuadaRix.destroy();
        idle();
        print("Done");
    }

    private void printShown(MapControl mapControl) {
        print("Floor " + mapControl.getCurrentFloorIndex() + " shows " + shown());
    }

    /** The labels of the locations the map's GeoJSON source holds. */
    private List<String> shown() {
        // Starts as an empty list, so a style that is not ready, a missing source or no data gives
        // [] rather than null.
        AtomicReference<List<String>> labels = new AtomicReference<>(List.of());
        // The result is read as soon as getStyle returns, so only labels set by a callback that
        // has already run are returned.
        mapView.getMapboxMap().getStyle(style -> {
            GeoJsonSource source = (GeoJsonSource) SourceKt.getSource(style, Sources.GEOJSON);
            if (source == null || source.getData() == null) return;
            // Only features with an isFeature property count, and each gives its formattedLabel
            // string.
            labels.set(FeatureCollection.fromJson(source.getData()).features().stream()
                    .filter(feature -> feature.hasProperty("isFeature"))
                    .map(feature -> feature.getStringProperty("formattedLabel"))
                    .collect(Collectors.toList()));
        });
        return labels.get();
    }

    /** A user's tap on the map at a position. */
    private void tap(double lng, double lat) {
        // Converts the position to pixels for the current camera, so the touch lands on that spot.
        ScreenCoordinate pixel = mapView.getMapboxMap().pixelForCoordinate(Point.fromLngLat(lng, lat));
        print("Tap at " + lat + ", " + lng);
        // A down and then an up at the same pixel form a single tap; the idle afterwards lets the
        // map handle it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) pixel.getX(), (float) pixel.getY(), 0));
        }
        idle();
    }

    private static MPLocation find(List<MPLocation> locations, String name) {
        return locations.stream().filter(location -> name.equals(location.getName())).findFirst().orElseThrow();
    }

    private static void waitFor(BooleanSupplier condition, String what) {
        // The deadline is wall-clock time; a condition that never holds throws after about 30 s
        // and names the awaited step.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("Timed out waiting for " + what);
            // Robolectric runs posted main-thread tasks only when its looper is idled, so each
            // pass runs them; the sleep then gives other threads time.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped in an unchecked exception, which fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
