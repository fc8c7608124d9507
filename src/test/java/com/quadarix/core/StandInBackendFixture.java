package com.quadarix.core;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;

import standin.backend.Backend;

/** Runs the stand-in backend for the test class and points the SDK at it; destroys the SDK after each test. */
abstract class StandInBackendFixture {
    /**
     * One backend serves every test of a class. A resource set by serve keeps its JSON for the
     * later tests.
     */
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAtBackend() {
        // Set before each test because tearDown clears it.
        System.setProperty(QuadaRixInternal.BACKEND_URL_PROPERTY, backend.url());
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        System.clearProperty(QuadaRixInternal.BACKEND_URL_PROPERTY);
    }
}
