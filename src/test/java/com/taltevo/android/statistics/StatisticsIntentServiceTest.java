package com.taltevo.android.statistics;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsIntentServiceTest {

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
            StatisticsUtils.logNavigationClick("Settings", i);
        }
        File folder = new File(LoggerManager.getInstance().getLogFolder());
        StandIn.waitFor(() -> lines(folder) == 150);

        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.statistics");

        CoreEndpoints core = server.part(CoreEndpoints.class);
        assertEquals(1, core.devices.size());
        assertTrue(StatisticsPreferences.getSessionId().length() > 1);
        assertEquals(150, core.logs.size());
        assertTrue(core.logs.get(149).contains("\"position\":\"149\""));
        assertEquals(2, server.logLines().stream().filter(l -> l.startsWith("POST /stat/postLog -> 200")).count());
        assertEquals(0, folder.list().length);
    }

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
