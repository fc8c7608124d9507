/*
 * Checks that DordaRenPrefs returns a stored value, gives null for an unknown key and keeps the
 * value for a new instance with the same version. It also checks that an earlier version's prefs
 * file is deleted while an unrelated prefs file survives. Both files are planted in the app's
 * shared_prefs folder before the prefs are constructed.
 */
package com.dordaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DordaRenPrefsTest {

    @Test
    public void keepsAValueAndDropsAnotherVersionsFile() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        // createNewFile below needs the folder to exist.
        assertTrue(prefsDir.isDirectory() || prefsDir.mkdirs());
        // Named like the prefs of version 1.0, so constructing with version 2.0 should remove it.
        File oldVersion = new File(prefsDir, "DordaRenPrefs_1.0.xml");
        File otherPrefs = new File(prefsDir, "OtherPrefs.xml");
        assertTrue(oldVersion.createNewFile());
        assertTrue(otherPrefs.createNewFile());

        DordaRenPrefs prefs = new DordaRenPrefs(context, "2.0");
        prefs.setItem("token", "abc");

        assertEquals("abc", prefs.getItem("token"));
        assertNull(prefs.getItem("missing"));
        assertFalse(oldVersion.exists());
        assertTrue(otherPrefs.exists());
        // A second instance reads the value back, so it outlives the instance that wrote it.
        assertEquals("abc", new DordaRenPrefs(context, "2.0").getItem("token"));
    }
}
