package com.callerix.cloudclassroom_nxwy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Assert;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test helper: the server stand-in, started in this JVM with its seeded state, and waiting for replies.
 * A test that makes requests restarts it first: the JVM reads the trust store at its first https request.
 */
public final class Backend {

    private static StubServer server;

    /** Starts a fresh server stand-in (seeded data) and points this JVM's HTTP(S) at it. */
    public static synchronized void restart() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        StubServer.pointJvmAtMe();
    }

    /** Runs the main looper, where replies arrive, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("no answer in time");
    }

    private Backend() {
    }
}
