/*
 * Sets up each map-control test. Before each test it loads the "demo" solution, builds a
 * Robolectric activity and a 1080x1920 MapView, and keeps that view's MapboxMap. After each test
 * it destroys any control the test left and drains the main looper. create() builds a control,
 * records its ready and floor-update callbacks in the shared events list, and waits until floor
 * 0's markers are rendered. The query helpers read the style through getStyle callbacks into
 * AtomicReferences, so tests can assert on the GeoJSON sources and layer properties the control
 * writes.
 */
package com.quadarix.core;

import static android.os.Looper.getMainLooper;
import static com.quadarix.core.QuadaRixSyncTest.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.extension.style.expressions.generated.Expression;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.LayerKt;
import com.mapbox.maps.extension.style.sources.SourceKt;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.quadarix.mapbox.MPMapConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** Loads the demo solution and gives a stand-in map view to make a map control on; destroys the control after each test. */
abstract class MapControlFixture extends StandInBackendFixture {
    /**
     * Marker ids floor 0 shows, in source order; markers() keeps that order, so any comparison
     * with this list is order-sensitive.
     */
    static final List<String> FLOOR_0 = List.of("reception", "cafe", "toilet0", "elevator0", "stairs0");
    Activity activity;
    MapView mapView;
    MapboxMap map;
    MapControl control;
    /**
     * A thread-safe list, so listener callbacks that may arrive off the test thread can append
     * while the test thread reads or streams it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void loadSdk() {
        // The test expects null here, meaning no error; every later step relies on the demo
        // solution having loaded.
        assertNull(QuadaRixSyncTest.load("demo", null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity);
        // Sizes the view before anything projects coordinates to pixels, so taps computed from
        // coordinates fall inside a view of known size.
        layOut();
        map = mapView.getMapboxMap();
    }

    /** Measures and lays out the map view with the views it holds, as the window would. */
    void layOut() {
        // EXACTLY specs force the 1080x1920 size whatever the view asks for.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
    }

    @After
    public void destroyControl() {
        // Null when the test never made a control, or destroyed it and cleared the field itself,
        // so a control is not destroyed twice.
        if (control != null) control.destroy();
        // Runs the tasks destroy posted to the paused main looper before the next test starts.
        shadowOf(getMainLooper()).idle();
    }

    void create(MPIMapConfig config) {
        // Success is recorded as "ready null", because a null error is concatenated as "null".
        control = MapControl.create(config, error -> events.add("ready " + error));
        control.addOnFloorUpdateListener((building, floor) -> events.add(building + " " + floor));
        // Waits for the floor-0 markers in exact order; only then does it check that the ready
        // listener reported no error.
        waitFor(() -> markers().equals(FLOOR_0));
        assertTrue(events.contains("ready null"));
    }

    MPIMapConfig config() {
        return new MPMapConfig.Builder(activity, map, mapView, "demo", true).build();
    }

    void tap(double lng, double lat) {
        // Projects through the current camera, so a tap after a camera change lands on whatever
        // now shows at that coordinate.
        ScreenCoordinate pixel = map.pixelForCoordinate(Point.fromLngLat(lng, lat));
        tapPixel(pixel.getX(), pixel.getY());
    }

    /** A tap (down, then up) at the pixel of the map view. */
    void tapPixel(double x, double y) {
        // Each event uses its own uptime as both down time and event time, with metaState 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) x, (float) y, 0));
        }
    }

    List<String> markers() {
        // Markers are the features carrying an isFeature property, listed by id in the source's
        // order.
        return features().stream().filter(f -> f.hasProperty("isFeature")).map(Feature::id).collect(Collectors.toList());
    }

    Feature feature(String id) {
        // orElseThrow throws when no feature has the id, which fails the calling test.
        return features().stream().filter(f -> id.equals(f.id())).findFirst().orElseThrow();
    }

    List<Feature> features() {
        // "MIGeoJsonSource" is the source the marker and polygon assertions read from.
        return features("MIGeoJsonSource");
    }

    /** The features the source holds; none before it holds any. */
    List<Feature> features(String sourceId) {
        String data = data(sourceId);
        // Missing data gives an empty list, so waitFor conditions stay false before the first
        // render instead of throwing.
        return data == null ? List.of() : FeatureCollection.fromJson(data).features();
    }

    /** The GeoJSON the style's source holds; null before it holds any. */
    String data(String sourceId) {
        AtomicReference<String> data = new AtomicReference<>();
        // A lambda cannot assign a local, so the result goes through the AtomicReference; if the
        // callback has not run by the return, the result is null.
        map.getStyle(style -> {
            // The cast assumes a GeoJSON source; a source of another type throws
            // ClassCastException.
            GeoJsonSource source = (GeoJsonSource) SourceKt.getSource(style, sourceId);
            if (source != null) data.set(source.getData());
        });
        return data.get();
    }

    /** The layer's property as expression JSON; null when the layer or the property is missing. */
    String property(String layerId, String name) {
        AtomicReference<String> json = new AtomicReference<>();
        map.getStyle(style -> {
            Layer layer = LayerKt.getLayer(style, layerId);
            Expression value = layer == null ? null : layer.getProperty(name);
            if (value != null) json.set(value.toJson());
        });
        return json.get();
    }
}
