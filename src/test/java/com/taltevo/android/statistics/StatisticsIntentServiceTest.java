/*
 * Checks the statistics service. Logged navigation clicks become lines in files of the logger's
 * folder. A run registers the device, stores a session id, posts the lines to the server and
 * removes the sent files. The first test posts 150 lines in two calls. The second test puts the
 * phone on a mobile network and shows that a second run within the hour leaves its line unsent in
 * an archive file.
 */
package com.taltevo.android.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsIntentServiceTest {

    /**
     * Action of the statistics service, run by each test.
     */
    private static final String ACTION = "com.taltevo.android.kaitai.cshidai.localaction.statistics";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The start's statistics run registers the device, then posts the logged events 100 a call. */
    @Test
    public void registersDeviceThenPostsArchivedEventsInBatches() throws Exception {
        server = AppStart.start("13900000021");
        AppStart.logOn("13900000021");
        AppStart.showNext();
        for (int i = 0; i < 150; i++) {
            // Each click is logged with its loop index as the position, 0 to 149.
            StatisticsUtils.logNavigationClick("Settings", i);
        }
        File folder = new File(LoggerManager.getInstance().getLogFolder());
        // Polls until all 150 lines are in the folder's files before the run reads them.
        StandIn.waitFor(() -> lines(folder) == 150);

        StandIn.runService(ACTION);

        CoreEndpoints core = server.part(CoreEndpoints.class);
        assertEquals(1, core.devices.size());
        // The run stores a session id longer than one character.
        assertTrue(StatisticsPreferences.getSessionId().length() > 1);
        assertEquals(150, core.logs.size());
        // The last posted entry is click 149, so the lines arrive in the order they were logged.
        assertTrue(core.logs.get(149).contains("\"position\":\"149\""));
        // 150 lines at 100 per call make two postLog calls: one of 100 and one of 50.
        assertEquals(2, server.logLines().stream().filter(l -> l.startsWith("POST /stat/postLog -> 200")).count());
        // Sent files are removed, which leaves the folder empty.
        assertEquals(0, folder.list().length);
    }

    /** On a mobile network (default strategy: hourly) the second run within the hour keeps its archive. */
    @Test
    public void mobileNetworkPostsAtMostHourly() throws Exception {
        server = AppStart.start();
        // Makes a connected mobile network the active one, the case in which the default strategy
        // posts at most hourly.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(mobile);
        File folder = new File(LoggerManager.getInstance().getLogFolder());
        for (int run = 1; run <= 2; run++) {
            StatisticsUtils.logNavigationClick("Settings", run);
            // After the first run, the test waits for one line again, namely the second click
            // alone.
            StandIn.waitFor(() -> lines(folder) == 1);
            StandIn.runService(ACTION);
        }

        // Only the first run posted; the second click stayed on the phone.
        assertEquals(1, server.part(CoreEndpoints.class).logs.size());
        assertEquals(1, folder.list().length);
        // The unsent line is kept in a file whose name ends in .archive.
        assertTrue(folder.list()[0].endsWith(".archive"));
    }

    /**
     * Sums the lines over every file in the folder; a read error fails the test.
     */
    private static long lines(File folder) {
        long n = 0;
        for (File f : folder.listFiles()) {
            try {
                n += Files.readAllLines(f.toPath()).size();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return n;
    }
}
