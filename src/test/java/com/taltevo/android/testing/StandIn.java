package com.taltevo.android.testing;

import android.os.Looper;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.tools.StaticUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in in-process and points the app's network layer at it.
 */
public final class StandIn {

    /** The API path prefix the app puts before every api. */
    public static final String PREFIX = "/evh";

    private StandIn() {
    }

    /** The app pointed at the stand-in the way the developer options do it. */
    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(PREFIX);
        StaticUtils.setServerBase(server.getBaseUrl());
        TaltevoApp.initializeVolley();
        return server;
    }

    /**
     * Runs the main looper (where answers are delivered), moving its clock on with real time so
     * that delayed posts run too, until done; at most 20 s.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
