/*
 * Checks that launching the app to the logon screen leaves an activity record. The sync-activity
 * service then sends that record to the server with its type, the app version name and the OS
 * type.
 */
package com.taltevo.android.services;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityServiceTest {

    private StandInServer server;

    @After
    public void stop() {
        // Stops the server the test started.
        server.stop();
    }

    /** The logon screen reports the log-on activity with the app and device it runs on. */
    @Test
    public void logonReported() throws Exception {
        server = AppStart.start();
        AppStart.launch();
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.sync_activity");
        // Only the first activity the server received is checked, and it must be the logon one.
        Map<String, String> activity = server.part(CoreEndpoints.class).activities.get(0);
        assertEquals("logon", activity.get("activityType"));
        assertEquals("5.5.0", activity.get("appVersionName"));
        assertEquals("Android", activity.get("osType"));
    }
}
