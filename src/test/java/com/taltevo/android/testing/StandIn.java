package com.taltevo.android.testing;

import android.content.Context;
import android.os.Looper;

import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    /**
     * As the app does for developers it would be StaticUtils.setServerBase(url) then
     * TaltevoApp.initializeVolley(); until those compile, VolleyTrigger is initialised the way
     * initializeVolley does it.
     */
    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(PREFIX);
        Context context = RuntimeEnvironment.getApplication();
        NetStateHelper netStateHelper = new NetStateHelper(context);
        netStateHelper.resume();
        VolleyTrigger.initialize(context, server.getBaseUrl(), PREFIX, new File(context.getCacheDir(), "volley"), netStateHelper);
        VolleyTrigger.setUserAgent("Android_CShiDai/5.5.0 ns/999965 wifi/test");
        VolleyTrigger.setDeviceId("test-device");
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
