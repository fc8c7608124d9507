/*
 * Checks that SdkVersionStore.saveVersion stores the version name and code in the settings
 * SharedPreferences. The save runs on SdkVersionStore.executor. The test therefore queues a latch
 * task behind it and waits before reading the preferences back.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkVersionStoreTest {

    @Test
    public void writesTheVersion() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        SdkVersionStore.saveVersion(context, "4.2.0", 420);

        // The queue is serial, so a task added after the save runs once the save is done.
        CountDownLatch done = new CountDownLatch(1);
        SdkVersionStore.executor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        // Mode 0 is MODE_PRIVATE; the name must match the file the store writes.
        SharedPreferences prefs = context.getSharedPreferences("com.quadarix.core.SettingsSharedPreferences", 0);
        assertEquals("4.2.0", prefs.getString("MISDKVersion", null));
        // The default 0 differs from 420, so a missing key fails the check.
        assertEquals(420, prefs.getInt("MISDKVersionCode", 0));
    }
}
