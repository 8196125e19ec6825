/*
 * Before each test, resets the program's global state and starts a new update server, and closes
 * that server after the test.
 */
package com.welrovan.core;

import org.junit.After;
import org.junit.Before;
import stubs.UpdateServer;

/** A test with fresh program state and the update server stand-in running. */
public abstract class ServerTest {
    protected UpdateServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetGlobals();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.close();
    }
}
