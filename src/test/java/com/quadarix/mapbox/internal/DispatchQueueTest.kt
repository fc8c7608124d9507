/*
 * Tests DispatchQueue with latches. Blocks added while another block is running run afterwards, in
 * the order they were added. Calling stop from inside a running block keeps the blocks still
 * queued from running.
 */
package com.quadarix.mapbox.internal

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: kotlinx.coroutines probes android.os.Build, which only the sandbox can load.
@RunWith(RobolectricTestRunner::class)
class DispatchQueueTest {
    @Test
    fun runsBlocksAddedWhileAnotherRunsInOrder() {
        val queue = DispatchQueue()
        val ran = Collections.synchronizedList(mutableListOf<Int>())
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        val done = CountDownLatch(3)
        // The first block waits on release, holding the queue while blocks 2 and 3 are added.
        queue.add {
            started.countDown()
            release.await()
            ran += 1
            done.countDown()
        }
        // Waiting until the first block has started makes sure the next adds happen while it runs.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        queue.add { ran += 2; done.countDown() }
        queue.add { ran += 3; done.countDown() }
        release.countDown()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 3), ran)
        // Stops the queue so it does not outlive the test.
        queue.stop()
    }

    @Test
    fun stopDropsTheBlocksNotYetRun() {
        val queue = DispatchQueue()
        val release = CountDownLatch(1)
        val stopped = CountDownLatch(1)
        val ran = AtomicBoolean()
        // stop is called from inside the running block while the second block is still queued.
        queue.add { release.await(); queue.stop(); stopped.countDown() }
        queue.add { ran.set(true) }
        release.countDown()
        assertTrue(stopped.await(5, TimeUnit.SECONDS))
        // Gives the second block time to run had it not been dropped, before checking that it
        // never ran.
        Thread.sleep(100)
        assertFalse(ran.get())
    }
}
