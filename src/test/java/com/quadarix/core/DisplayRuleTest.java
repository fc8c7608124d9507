/*
 * Tests display rules of the demo solution, loaded before each test, together with the icon and
 * model caches, which are released after each test. Rules inherit from their location type and
 * then from the root and solution defaults. Setters mark a rule invalid, or throw in developer
 * mode. icon() registers for a rule's icon before running the code that loads it, so a caller that
 * is already waiting is answered by that load. model() does the same for 3D model downloads. The
 * cases cover inherited values and reset(), validation, icon loading with the placeholder on
 * failure, the last-set icon winning, sizing of icons, and the model file cache.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Pair;

import com.quadarix.core.errors.MIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;


@RunWith(RobolectricTestRunner.class)
public class DisplayRuleTest extends StandInBackendFixture {

    @Before
    public void load() {
        assertNull(QuadaRixSyncTest.load("demo", null));
    }

    @After
    public void releaseCaches() {
        // Without releasing them, cached icons and model files would carry into the next test and
        // hide loads and failures.
        IconCache.release();
        ModelCache.reset();
    }

    @Test
    public void aLocationRuleResolvesThroughItsTypeToTheRoot() {
        // A location rule for the cafe location of type cafe.
        MPDisplayRule cafe = rules().getLocationDisplayRule("cafe", "cafe");
        cafe.setPolygonFillColor("#112233");
        assertEquals("#112233", cafe.getPolygonFillColor());
        // Fill opacity and icon URL were never set here, so they come from the cafe type; stroke
        // colour and icon size come from the defaults.
        assertEquals(0.4f, cafe.getPolygonFillOpacity(), 0);
        assertEquals(backend.url() + "/images/food.png", cafe.getIconUrl());
        assertEquals(StyleSettings.defaults().getStrokeColor(), cafe.getPolygonStrokeColor());
        assertEquals(DefaultStyles.defaultIconSize, cafe.getIconSize());
        cafe.reset();
        // After reset() the fill colour falls back to the type's value.
        assertEquals("#F2A93B", cafe.getPolygonFillColor());
        // A type without a rule leaves its locations to the root.
        assertNull(rules().getLocationDisplayRule("printer", "printer").getIconUrl());
        // Solution-level rules are looked up by their own key.
        assertEquals("#ff5a00", rules().getDisplayRule(MPSolutionDisplayRule.SELECTION_HIGHLIGHT).getPolygonStrokeColor());
    }

    @Test
    public void settersValidateTheRule() {
        MPDisplayRule rule = rules().getLocationDisplayRule("cafe", "cafe");
        rule.setModel2DModel(backend.url() + "/images/food.png");
        rule.setModel2DVisible(false);
        // Setting a 2D model URL and hiding the model still leaves the rule valid.
        assertTrue(rule.isValid());
        // A rule with no 2D width or height takes a model it cannot load yet.
        new MPDisplayRule("m").setModel2DModel(backend.url() + "/images/food.png");
        rule.setPolygonFillColor("not a colour");
        assertFalse(rule.isValid());
        // reset() is needed between checks so each one finds a single bad value.
        rule.reset();
        rule.setWallHeight(-1f);
        assertFalse(rule.isValid());
        rule.reset();

        // In developer mode the setters below throw IllegalStateException; the finally block
        // switches it back off so other tests are not affected.
        MPDebugLog.setDeveloperMode(true);
        try {
            // A rule with no icon URL (here none to inherit) has none to validate.
            rules().getLocationDisplayRule("p", "printer").setLabel("{{name}}");
            // A bearing of 400 is out of range, and the message names the fault.
            assertTrue(assertThrows(IllegalStateException.class, () -> rule.setLabelStyleBearing(400f))
                    .getMessage().contains("Bearing is outside"));
            rule.reset();
            // The stretchY pair {5, 3} is rejected, with a message about its second value.
            MPLabelGraphic graphic = new MPLabelGraphic(backend.url() + "/images/food.png",
                    new int[][]{{1, 2}}, new int[][]{{5, 3}}, new int[]{1, 1, 6, 6});
            assertTrue(assertThrows(IllegalStateException.class, () -> rule.setLabelStyleGraphic(graphic))
                    .getMessage().contains("graphic stretchY, the second value"));
        } finally {
            MPDebugLog.setDeveloperMode(false);
        }
    }

    @Test
    public void getIconAsyncGivesTheIconOrAfterAFailedLoadThePlaceholder() {
        // The cafe type's icon loads at 20 by 20 and is not the placeholder.
        Bitmap icon = icon(rules().getTypeDisplayRule("cafe"), null).first;
        assertNotSame(IconCache.getInstance().getPlaceholder(), icon);
        assertEquals(20, icon.getWidth());
        assertEquals(20, icon.getHeight());
        // A rule made by id loads the icon it inherits.
        MPDisplayRule byId = new MPDisplayRule("id", new WeakReference<>(rules().getTypeDisplayRule("cafe")));
        assertEquals(20, icon(byId, null).first.getWidth());

        // The waiting caller is answered with the error; the second rule's load fetches again.
        for (String id : new String[]{"a", "b"}) {
            MPDisplayRule rule = rules().getLocationDisplayRule(id, "cafe");
            Pair<Bitmap, MIError> result = icon(rule, () -> rule.setIcon(backend.url() + "/images/missing.png"));
            assertSame(IconCache.getInstance().getPlaceholder(), result.first);
            assertNotNull(result.second);
            // So is a 2D model's failed load.
            AtomicReference<MIError> error = new AtomicReference<>();
            // The callback gets the error directly, with no placeholder involved.
            IconCache.getInstance().loadScaledIcon(backend.url() + "/images/missing.png", 1, (key, e) -> error.set(e), 1, 1);
            QuadaRixSyncTest.waitFor(() -> error.get() != null);
        }
        // So is an icon size that cannot be drawn, and an unknown resource.
        MPDisplayRule sized = rules().getLocationDisplayRule("c", "cafe");
        // A negative icon size cannot be drawn, so it gives an error.
        assertNotNull(icon(sized, () -> sized.setIconSize(-8, -8)).second);
        MPDisplayRule resource = rules().getLocationDisplayRule("e", "cafe");
        // Resource id 0 names no resource, so it gives an error.
        assertNotNull(icon(resource, () -> resource.setIcon(0)).second);
    }

    @Test
    public void theIconSetLastIsShownAndResetDropsAnIconNothingInherits() throws InterruptedException {
        // The printer type has no icon, so this rule inherits none.
        MPDisplayRule rule = rules().getLocationDisplayRule("r", "printer");
        // The URL is set first and the bitmap second; the bitmap is what the waiting caller gets.
        Bitmap shown = icon(rule, () -> {
            rule.setIcon(backend.url() + "/images/other/food.png");
            rule.setIcon(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888));
        }).first;
        // The URL's load ends after the bitmap's.
        QuadaRixSyncTest.waitFor(() -> backend.requests().stream().anyMatch(r -> r.endsWith("/images/other/food.png")));
        // The sleep lets the late URL load finish before the icon is asked for again, which must
        // still be the same bitmap.
        Thread.sleep(300);
        assertSame(shown, icon(rule, null).first);

        rule.reset();
        // With nothing to inherit, reset() leaves the icon path empty.
        assertEquals("", rule.getIconPath());
    }

    @Test
    public void resourceDrawableAndBitmapIconsTakeTheRuleSize() {
        // The position indicator rule gives a 23 by 23 icon from its resource.
        MPDisplayRule position = rules().getDisplayRule(MPSolutionDisplayRule.POSITION_INDICATOR);
        Bitmap resource = icon(position, null).first;
        assertEquals(23, resource.getWidth());
        assertEquals(23, resource.getHeight());
        // The rule has no scale (no parent): reading the path resizes for a null scale.
        assertFalse(position.getIconPath().isEmpty());

        // A drawable and a bitmap are both scaled to the rule's 30 by 20.
        assertSized(30, 20, "d", rule -> rule.setIcon(new ColorDrawable(Color.RED)));
        assertSized(30, 20, "b", rule -> rule.setIcon(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888)));
        // A rule with no size keeps the bitmap's, also when its path is read.
        MPDisplayRule unsized = new MPDisplayRule("u");
        // The 50 by 40 bitmap keeps its width of 50 when the rule has no size.
        assertEquals(50, icon(unsized, () -> unsized.setIcon(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888))).first.getWidth());
        assertFalse(unsized.getIconPath().isEmpty());
    }

    @Test
    public void modelCacheDownloadsAModelOnceAndReportsAMissingOne() {
        String url = backend.url() + "/models/scene.glb";
        String key = model(url).first;
        File file = new File(ModelCache.getInstance().getModelFile(key));
        // The cached file has the same byte length as the stub backend's file, so the whole model
        // was downloaded.
        assertEquals(new File("stubs/backend/data/models/scene.glb").length(), file.length());
        // The cache URL for the key points at the local file.
        assertEquals(file.getPath(), Uri.parse(ModelCache.getInstance().getUrl(key)).getPath());
        // Known now, so answered at once from the file.
        AtomicReference<String> again = new AtomicReference<>();
        ModelCache.getInstance().loadModel(url, (result, error) -> again.set(result));
        // This is checked straight after the call with no wait, so a known model is answered
        // synchronously.
        assertEquals(key, again.get());

        // A URL the backend cannot serve and a relative path both give an error.
        assertNotNull(model(backend.url() + "/models/missing.glb").second);
        assertNotNull(model("models/barrel.glb").second);
    }

    private static void assertSized(int width, int height, String id, Consumer<MPDisplayRule> setIcon) {
        MPDisplayRule rule = rules().getLocationDisplayRule(id, "printer");
        // The size is set before the icon, so the icon load scales to it.
        rule.setIconSize(width, height);
        Bitmap icon = icon(rule, () -> setIcon.accept(rule)).first;
        assertEquals(width, icon.getWidth());
        assertEquals(height, icon.getHeight());
    }

    /** Asks for the rule's icon, then runs load (if any), and waits for the answer. */
    private static Pair<Bitmap, MIError> icon(MPDisplayRule rule, Runnable load) {
        AtomicReference<Pair<Bitmap, MIError>> result = new AtomicReference<>();
        // The request is made before load runs, so the answer must come through the waiting path,
        // not from a finished cache entry.
        rule.getIconAsync((bitmap, error) -> result.set(Pair.create(bitmap, error)));
        if (load != null) load.run();
        QuadaRixSyncTest.waitFor(() -> result.get() != null);
        return result.get();
    }

    private static Pair<String, MIError> model(String url) {
        AtomicReference<Pair<String, MIError>> result = new AtomicReference<>();
        // The key arrives untyped and is cast to String.
        ModelCache.getInstance().loadModel(url, (key, error) -> result.set(Pair.create((String) key, error)));
        QuadaRixSyncTest.waitFor(() -> result.get() != null);
        return result.get();
    }

    private static DisplayRuleManager rules() {
        return QuadaRix.getInternal().getDisplayRuleManager().get();
    }
}
