package com.taltevo.android.testing;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.tools.StaticUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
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

    /** The app and its pay server pointed at the stand-in the way the developer options do it. */
    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(PREFIX);
        StaticUtils.setServerBase(server.getBaseUrl());
        TaltevoApp.initializeVolley();
        ZlPayManager.getInstance().setPayServerBase(server.getBaseUrl() + "/EDS_PAY");
        return server;
    }

    /**
     * Runs the service the app started last with this action (or of this class), as the system
     * would: created and handed the intent; waits until it stopped itself.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T runService(String actionOrClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (actionOrClass.equals(started.getAction())
                    || started.getComponent() != null && actionOrClass.equals(started.getComponent().getClassName())) {
                intent = started;
            }
        }
        if (intent == null) {
            throw new AssertionError("the app started no service " + actionOrClass);
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        try {
            Class<T> type = (Class<T>) Class.forName(info.serviceInfo.name);
            T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            return service;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The page the app loaded in the web view, once it did (Robolectric's loads nothing); fails
     * unless the stand-in serves it, as a phone's WebView would get it.
     */
    public static String loadedPage(StandInServer server, WebView web) throws IOException {
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        if (!url.startsWith(server.getBaseUrl() + "/")) {
            throw new AssertionError("not a page of the stand-in: " + url);
        }
        int status = ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        if (status != 200) {
            throw new AssertionError(url + " -> " + status);
        }
        return url;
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
