/*
 * Robolectric tests of the SDK's offline data, image cache and event-log uploads against a local
 * backend started for each test. The backend URL reaches the SDK through a system property set
 * before any load. Tests load the demo solution, take the backend down or make it fail once, and
 * check the request log, the files in the log directory and what the loaders return. tearDown
 * removes the state listener, destroys the SDK, stops the backend and clears the property, so the
 * next test starts from nothing.
 */
package com.quadarix.core;

import static com.quadarix.core.QuadaRixSyncTest.goOffline;
import static com.quadarix.core.QuadaRixSyncTest.load;
import static com.quadarix.core.QuadaRixSyncTest.loader;
import static com.quadarix.core.QuadaRixSyncTest.sync;
import static com.quadarix.core.QuadaRixSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Pair;

import com.quadarix.core.errors.MIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OfflineDataAndLogsTest {
    private Backend backend;

    @Before
    public void startBackend() throws IOException {
        // Port 0 picks a free port.
        backend = Backend.start(0);
        System.setProperty(QuadaRixInternal.BACKEND_URL_PROPERTY, backend.url());
    }

    @After
    public void tearDown() {
        // Removes a listener a test added, so it cannot fire during destroy or in a later test.
        QuadaRix.getInternal().clearOnInternalStateChangedListener();
        QuadaRix.destroy();
        backend.stop();
        System.clearProperty(QuadaRixInternal.BACKEND_URL_PROPERTY);
    }

    @Test
    public void dataSetCacheDownloadsItsLayersOnceBeforeReadyAndServesThemOffline() {
        List<String> atReady = new CopyOnWriteArrayList<>();
        QuadaRix.getInternal().addOnInternalStateChangedListener(state -> {
            // Takes a snapshot of the request log at READY, so the count shows what was downloaded
            // before the data counted as ready.
            if (state == QuadaRixState.READY) atReady.addAll(backend.requests());
        });
        assertNull(load("demo", null));
        // Three successful layer requests, one per layer, arrive before ready.
        assertEquals(3, layerDownloads(atReady));
        assertFalse(QuadaRix.getInternal().getCurrentDataSetCache().needsSync());

        // Only a changed layer is downloaded again, and its loader then holds it.
        waitFor(() -> QuadaRix.getWalls() != null);
        backend.serve("layers/wall", "[]");
        assertNull(sync(QuadaRix::synchronizeContent));
        // One more download in total means only the changed wall layer was fetched again.
        assertEquals(4, layerDownloads(backend.requests()));
        waitFor(() -> QuadaRix.getWalls().isEmpty());

        // Reloading offline after destroy must come from the cache.
        goOffline();
        QuadaRix.destroy();
        assertNull(load("demo", null));
        AtomicInteger loaded = new AtomicInteger();
        for (String layer : new String[]{"floorplan", "wall", "extrusion"}) {
            // Each loader reports 1 when it gets layers, so reaching 3 means all three layers are
            // served from the cache.
            new LocationListLoader(new WeakReference<>(RuntimeEnvironment.getApplication()), layer, "demo", null)
                    .load((layers, error) -> loaded.addAndGet(layers != null ? 1 : 0));
        }
        waitFor(() -> loaded.get() == 3);
    }

    @Test
    public void eventsAreUploadedAsOnePackageAndAFailedOneAtTheNextStart() throws InterruptedException {
        assertNull(load("demo", null));
        // The first package upload answers 500, so its events stay on disk as one file.
        backend.failOnce("logPackage", 500);
        // Adds exactly MAX_EVENTS events, the count the test then expects in a single package.
        addEvents("first");
        waitFor(() -> logFiles() == 1);
        // A later successful upload leaves the stored one on disk.
        addEvents("second");
        waitFor(() -> backend.logPackages().size() == 1);
        // Splitting on "second" and subtracting one counts its occurrences: all MAX_EVENTS events
        // went in one package.
        assertEquals(LogEntry.MAX_EVENTS, backend.logPackages().get(0).split("second").length - 1);
        assertNull(load("demo", null));
        // The next load sends the stored package and empties the log directory.
        waitFor(() -> backend.logPackages().size() == 2 && logFiles() == 0);
        assertTrue(backend.logPackages().get(1).contains("first"));

        backend.failOnce("logPackage", 500);
        addEvents("third");
        waitFor(() -> logFiles() == 1);
        // Logging is switched off by the next sync; the stored file is deleted and later events
        // are not sent.
        backend.serve("appconfig", "{\"loggingConfig\": {\"loggingAllowed\": false}}");
        assertNull(sync(QuadaRix::synchronizeContent));
        assertEquals(0, logFiles());
        addEvents("fourth");
        // Gives any upload time to arrive before the package count is checked.
        Thread.sleep(300);
        assertEquals(2, backend.logPackages().size());
    }

    @Test
    public void closingWithNoCurrentLogDoesNotResendLaterLogs() {
        assertNull(load("demo", null));
        LogManager logs = LogManager.getInstance();
        // Closing with a current log uploads it; the next close finds no current log.
        logs.closeCurrentLog();
        waitFor(() -> logFiles() == 0);
        logs.closeCurrentLog();
        for (int i = 0; i < 2; i++) {
            logs.start(RuntimeEnvironment.getApplication());
            logs.closeCurrentLog();
            waitFor(() -> logFiles() == 0);
        }
        List<String> sent = backend.logPackages();
        assertTrue(sent.size() >= 3);
        // At least three packages, all different, so no log was sent twice.
        assertEquals(sent.size(), new HashSet<>(sent).size());
    }

    @Test
    public void aLogDirectoryThatCannotBeListedHasNothingToSendOrPurge() throws IOException {
        // A plain file stands where the log directory would be, so listing it fails; the test
        // passes if load, sync and destroy run without throwing.
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo/logs");
        logs.getParentFile().mkdirs();
        assertTrue(logs.createNewFile());
        assertNull(load("demo", null));
        QuadaRix.destroy();
        assertNull(load("demo", null));
        backend.serve("appconfig", "{\"loggingConfig\": {\"loggingAllowed\": false}}");
        assertNull(sync(QuadaRix::synchronizeContent));
        QuadaRix.destroy();
    }

    @Test
    public void eachImageUrlHasItsOwnCacheFileWhichAnswersWhileTheBackendIsDown() throws IOException {
        assertNull(load("demo", null));
        // A second backend serves the images; two URLs that end in the same file name must get
        // separate cache files.
        Backend images = Backend.start(0);
        String food = images.url() + "/images/food.png", other = images.url() + "/images/other/food.png";
        assertNotNull(image(food).first);
        assertNotNull(image(other).first);
        // A body that is not an image is an error (on a device it decodes to no bitmap).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNotNull(image(images.url() + "/demo/api/venues").second);
        images.stop();
        // With the image backend stopped, each URL answers from its own cache file: widths 8 and
        // 16.
        assertEquals(8, image(food).first.getWidth());
        assertEquals(16, image(other).first.getWidth());
    }

    @Test
    public void uploadsAnsweredAfterDestroyAreSentOnceAndAFailedOneAtTheNextStart() throws Exception {
        assertNull(load("demo", null));
        // Destroy closes the current log while the full one is being uploaded; all is answered after it.
        Socket held = holdBackend();
        addEvents("full");
        QuadaRix.destroy();
        held.close();
        waitFor(() -> logFiles() == 0);
        Thread.sleep(300);
        // After release, the full log reaches the backend exactly once.
        assertEquals(1, sent("full"));

        assertNull(load("demo", null));
        held = holdBackend();
        addEvents("failed");
        QuadaRix.destroy();
        // Both uploads fail after destroy: the closed log and the full one are kept for the next start.
        backend.stop();
        held.close();
        waitFor(() -> logFiles() == 2);
        // Starts a new backend and points the property at it; the next load sends the kept logs.
        startBackend();
        assertNull(load("demo", null));
        waitFor(() -> logFiles() == 0 && sent("failed") == 1);
    }

    /** An upload that the stand-in backend, which answers one request at a time, waits on until the socket is closed. */
    private Socket holdBackend() throws IOException, InterruptedException {
        // The request claims one body byte and sends none, so the backend waits reading it; the
        // pause lets the backend accept the connection first.
        Socket socket = new Socket("localhost", new URL(backend.url()).getPort());
        socket.getOutputStream().write("POST /demo/api/logPackage HTTP/1.1\r\nHost: localhost\r\nContent-Length: 1\r\n\r\n".getBytes());
        Thread.sleep(100);
        return socket;
    }

    private long sent(String type) {
        // Matches the type as a quoted JSON string inside each package.
        return backend.logPackages().stream().filter(p -> p.contains("\"" + type + "\"")).count();
    }

    private static Pair<Bitmap, MIError> image(String url) {
        AtomicReference<Pair<Bitmap, MIError>> result = new AtomicReference<>();
        // The callback's bitmap and error are kept as a pair; exactly one of them is expected to
        // be set.
        QuadaRix.getImageProvider().loadImageAsync(url, (bitmap, error) -> result.set(Pair.create(bitmap, error)));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static long layerDownloads(List<String> requests) {
        // Counts request-log entries that start with status 200 and hit a layers path.
        return requests.stream().filter(r -> r.startsWith("200 ") && r.contains("/layers/")).count();
    }

    private static void addEvents(String type) {
        for (int i = 0; i < LogEntry.MAX_EVENTS; i++) LogManager.getInstance().addEvent(new LogEvent(type));
    }

    private static int logFiles() {
        // Number of entries in the solution's log directory.
        return CacheFiles.getDirectory("demo/logs").list().length;
    }
}
