/*
 * Robolectric tests that drive the QuadaRix SDK against the local HTTP backend the fixture starts,
 * covering full and per-venue loads, error codes, retry, overlapping syncs, language change,
 * offline loads from cache and cached images. Most tests start work through load or sync. These
 * hand the SDK a listener, pump the main looper until it fires, and assert it fired exactly once.
 * waitFor covers later asynchronous steps by pumping the main looper under a 20-second limit. SDK
 * state is static: the fixture destroys it after each test, and tests call QuadaRix.destroy
 * between loads when they need a fresh start.
 */
package com.quadarix.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.quadarix.core.errors.MIError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class QuadaRixSyncTest extends StandInBackendFixture {
    /**
     * API key the backend holds data for; a key without a data folder is answered 403, which the
     * "unknown" loads below rely on.
     */
    private static final String KEY = "demo";

    @Test
    public void loadSyncsEveryResource() {
        // A null error from the listener means the load succeeded; everything read after it is
        // already in memory.
        assertNull(load(KEY, null));
        assertTrue(QuadaRix.isReady());
        assertTrue(QuadaRix.getSolution().is3DWallsEnabled());
        assertTrue(QuadaRix.getAppConfig().getLoggingConfig().isLoggingAllowed());
        assertEquals("Harbour Campus", QuadaRix.getVenues().getVenues().get(0).getName());
        assertEquals(3, QuadaRix.getBuildings().buildings.get(0).getFloors().size());
        assertEquals(3, QuadaRix.getCategories().getCategories().size());
        assertEquals(2, QuadaRix.getUserRoles().getUserRoles().size());
        assertTrue(MPDirectionsService.hasGraph() && MPDirectionsService.hasRouteLayers());
        // The data set arrives after the ready listener has fired, so it is waited for rather than
        // read at once.
        waitFor(() -> QuadaRix.getDataSet() != null);
        assertEquals("Harbour Campus", QuadaRix.getDataSet().getName());
        // Floorplans and walls come after the listener; their geometry parses.
        waitFor(() -> loader().getDerivedFloorplans() != null && loader().getDerivedWalls() != null);
        assertTrue(loader().getDerivedFloorplans().getLocations().get(0).getGeometry() instanceof MPPolygonGeometry);
        assertTrue(loader().getDerivedWalls().getLocations().get(0).getGeometry() instanceof MPMultiPolygonGeometry);
        // destroy forgets them with the rest, so a later load (another key or backend) loads its own.
        QuadaRix.destroy();
        assertNull(loader().getDerivedFloorplans());
        assertNull(loader().getDerivedWalls());
    }

    @Test
    public void loadReportsAnUnknownKeyAndAServerThatIsDown() throws IOException {
        MIError error = load("unknown", null);
        // The backend answers 403 for a key with no data folder, and the state only turns to the
        // sync error after the listener, hence the wait.
        assertEquals(403, error.getStatus());
        waitFor(() -> state() == QuadaRixState.DATA_SYNCHRONIZATION_ERROR);

        QuadaRix.destroy();
        // Starting on a free port and stopping at once leaves a URL nobody listens on. Setting the
        // property after the fixture's setup overrides its URL for this test only, because
        // tearDown clears it.
        Backend down = Backend.start(0);
        down.stop();
        System.setProperty(QuadaRixInternal.BACKEND_URL_PROPERTY, down.url());
        // An unreachable server is reported as status 408 and leaves the state at
        // NO_DATA_SYNCHRONIZED, unlike the 403 case above.
        assertEquals(408, load(KEY, null).getStatus());
        waitFor(() -> state() == QuadaRixState.NO_DATA_SYNCHRONIZED);
    }

    @Test
    public void loadOfOneVenueGoesThroughItsMapDataLoader() {
        // The next buildings request gets a bare 500, which the venue load reports as code 1009.
        // failOnce removes the entry when it fires, so the second load succeeds.
        backend.failOnce("buildings", 500);
        assertEquals(1009, load(KEY, List.of("venue1")).getCode());
        assertEquals(QuadaRixState.DATA_SYNCHRONIZATION_ERROR, state());
        assertNull(load(KEY, List.of("venue1")));
        assertNotNull(loader().getVenueHandler("venue1"));
        assertEquals("Harbour House", QuadaRix.getBuildings().buildings.get(0).getName());
        assertEquals("venue1", loader().getGraphs().getGraphs().get(0).venueId);
        assertEquals(2, loader().getRouteLayers().getRouteLayers().size());
        assertTrue(MPDirectionsService.hasGraph() && MPDirectionsService.hasRouteLayers());
        // Another venue list or key starts from nothing.
        assertNull(load(KEY, null));
        assertNull(loader().getVenueHandler("venue1"));
        // Even after a successful load, a different key is still checked by the backend and gets
        // 403.
        assertEquals(403, load("unknown", null).getStatus());
    }

    @Test
    public void retryReplaysAFailedLoad() throws InterruptedException {
        // A failed appconfig request surfaces as code 1003. Because the failure fires only once,
        // the retry below then succeeds.
        backend.failOnce("appconfig", 500);
        MIError error = load(KEY, null);
        assertEquals(1003, error.getCode());
        assertEquals(QuadaRixState.DATA_SYNCHRONIZATION_ERROR, state());
        retryLoadingData();
        assertNotNull(QuadaRix.getAppConfig());

        // A failed solution is loaded again, with the rest.
        loader().clearDataProvidersCache();
        QuadaRix.destroy();
        backend.failOnce("solution", 500);
        assertEquals(500, load(KEY, null).getStatus());
        retryLoadingData();
        assertNotNull(QuadaRix.getSolution());
    }

    /**
     * The retry runs on its own thread, joined with a 20-second limit, so a retry that never
     * returns fails the assertion instead of hanging the test. Being a daemon, a stuck thread does
     * not keep the JVM alive.
     */
    private static void retryLoadingData() throws InterruptedException {
        Thread retry = new Thread(() -> loader().retryLoadingData());
        retry.setDaemon(true);
        retry.start();
        retry.join(20000);
        assertFalse("retryLoadingData is still waiting", retry.isAlive());
        assertEquals(QuadaRixState.READY, state());
    }

    @Test
    public void overlappingSyncsRunOneAfterAnother() {
        assertNull(load(KEY, null));
        AtomicInteger ready = new AtomicInteger();
        // Adds 1 only for READY transitions, so the count is the number of syncs that finished.
        QuadaRix.getInternal().addOnInternalStateChangedListener(state -> ready.addAndGet(state == QuadaRixState.READY ? 1 : 0));
        // Two back-to-back syncs; reaching a count of 2 shows the second was run after the first
        // rather than dropped.
        QuadaRix.synchronizeContent(null);
        QuadaRix.synchronizeContent(null);
        waitFor(() -> ready.get() == 2);
        // Removes the counting listener so it does not outlive this test.
        QuadaRix.getInternal().clearOnInternalStateChangedListener();
    }

    @Test
    public void languageChangeRefetchesEveryResource() throws InterruptedException {
        assertNull(load(KEY, List.of("venue1")));
        QuadaRix.setLanguage("da");
        // Until then the data reads in the old language.
        assertEquals("Harbour Campus", QuadaRix.getVenues().getVenues().get(0).getName());
        assertEquals("Harbour House", QuadaRix.getBuildings().buildings.get(0).getName());
        assertTrue(QuadaRix.getCategories() != null && QuadaRix.getUserRoles() != null && QuadaRix.getAppConfig() != null);
        // The backend answers translated fields in the language of the lang parameter. After this
        // sync, venue, building and route-layer names therefore come back in Danish.
        assertNull(sync(listener -> QuadaRix.synchronizeContent(listener)));
        assertEquals("Havnecampus", QuadaRix.getVenues().getVenues().get(0).getName());
        assertEquals("Havnehuset", QuadaRix.getBuildings().buildings.get(0).getName());
        assertEquals("Trinfri rute", loader().getRouteLayers().getRouteLayers().get(0).name);

        // A language set before a new venue's loaders are made (their start is posted to the main thread) is theirs.
        QuadaRix.destroy();
        QuadaRix.load(RuntimeEnvironment.getApplication(), KEY, List.of("venue1"), null);
        while (loader().getVenueHandler("venue1") == null) Thread.sleep(5);
        QuadaRix.setLanguage("da");
        // waitFor pumps the main looper, which runs the posted start with Danish already set.
        waitFor(QuadaRix::isReady);
        assertEquals("Havnehuset", QuadaRix.getBuildings().buildings.get(0).getName());
    }

    @Test
    public void syncedDataLoadsOfflineUntilTheCacheIsCleared() {
        assertNull(load(KEY, null));
        assertTrue(loader().checkOfflineDataAvailability());
        // With no active network info the device reads as offline; destroy then drops the
        // in-memory data, as the null user roles show.
        goOffline();
        QuadaRix.destroy();
        assertNull(QuadaRix.getUserRoles());

        // The offline load succeeds from the data cached by the first load.
        assertNull(load(KEY, null));
        assertTrue(QuadaRix.isReady());
        assertEquals(2, QuadaRix.getUserRoles().getUserRoles().size());
        assertTrue(loader().checkOfflineDataAvailability());
        // Floorplans, walls and extrusions arrive after the listener, so they are waited for.
        waitFor(() -> QuadaRix.getFloorplans() != null && QuadaRix.getWalls() != null && QuadaRix.getExtrusions() != null);
        // Clearing the cache removes offline availability and empties the "data" cache directory.
        loader().clearDataProvidersCache();
        assertFalse(loader().checkOfflineDataAvailability());
        assertEquals(0, CacheFiles.getDirectory("data").list().length);
    }

    @Test
    public void imageLoaderServesACachedPngWithTheServerStopped() throws Exception {
        assertNull(load(KEY, null));
        // A separate server holds the image, so it can be stopped without stopping the backend the
        // SDK uses.
        Backend images = Backend.start(0);
        String url = images.url() + "/images/meeting.png";
        assertNotNull(fetchImage(url));
        images.stop();
        goOffline();
        // With the server stopped and the device offline, a non-null bitmap can only come from the
        // image cache.
        assertNotNull(fetchImage(url));
    }

    /**
     * Blocks up to 10 seconds for the fetch callback and returns its bitmap, which may be null if
     * the fetch reported an error.
     */
    private static Bitmap fetchImage(String url) throws InterruptedException {
        AtomicReference<Bitmap> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        new ImageLoader(new WeakReference<>(RuntimeEnvironment.getApplication()), url, KEY)
                .fetch((bitmap, error) -> {
                    result.set(bitmap);
                    done.countDown();
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    /** Loads and returns what the listener got; it must be called exactly once. */
    static MIError load(String apiKey, List<String> venues) {
        return sync(listener -> QuadaRix.load(RuntimeEnvironment.getApplication(), apiKey, venues, listener));
    }

    /**
     * Records the listener's error and counts its calls. After the first call it idles the main
     * looper once more, so a second call posted there is caught by the exactly-once check.
     */
    static MIError sync(java.util.function.Consumer<OnQuadaRixReadyListener> start) {
        AtomicReference<MIError> result = new AtomicReference<>();
        AtomicInteger calls = new AtomicInteger();
        start.accept(error -> {
            result.set(error);
            calls.incrementAndGet();
        });
        waitFor(() -> calls.get() > 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, calls.get());
        return result.get();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // 20-second deadline for the condition; the assertion inside the loop fails the test when
        // it passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, which the SDK's posted callbacks need in
            // order to happen.
            shadowOf(getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to progress between checks; an
                // interrupt becomes a test failure.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static QuadaRixLoader loader() {
        return QuadaRix.getInternal().getLoader();
    }

    private static QuadaRixState state() {
        return QuadaRix.getInternal().getState();
    }
}
