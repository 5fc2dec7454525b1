/*
 * Checks that the get-user-system-info service stores nothing while no one is logged on. Once a
 * user logs on, it stores the fetched system info, the access points and the content server
 * address, and the device is registered to that user on the server. The test runs the service
 * twice and clears the recorded started services between the runs.
 */
package com.taltevo.android.services;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.user.SystemInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.server.CoreEndpoints;
import standin.server.MessageSockets;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetUserSystemInfoServiceTest {

    /**
     * Action of the service under test, passed to StandIn.runService for each run.
     */
    private static final String ACTION = "com.taltevo.android.kaitai.cshidai.localaction.get_user_system_info";

    private StandInServer server;

    @After
    public void stop() {
        // Stops the server the test started, so the next test begins with its own.
        server.stop();
    }

    /**
     * The start's run finds nobody logged on and asks nothing; logging on starts it again, and the
     * system info is fetched (the device registered for the user) and stored, also for volley.
     */
    @Test
    public void fetchedAndStoredOnceLoggedOn() throws Exception {
        server = AppStart.start("13900000022");
        Context context = RuntimeEnvironment.getApplication();
        StandIn.runService(ACTION);
        // Before log-on, the run leaves no system info stored.
        assertNull(LocalPreferences.getUserSystemInfo(context));

        // Forgets the services started so far, so the second run follows only what logging on
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppStart.logOn("13900000022");
        // Blanks the stored content server, so the assertion below shows that the second run wrote
        // the server's address there.
        Preferences.saveString(context, "pref_key_content_server", "");
        StandIn.runService(ACTION);

        SystemInfoResponse info = LocalPreferences.getUserSystemInfo(context);
        assertEquals(Collections.singletonList("token"), info.getContentCacheConfig().getIgnoreParameters());
        // The access points are stored as a one-item list holding the address of the server's
        // message sockets.
        assertEquals(Collections.singletonList(server.part(MessageSockets.class).hostPort()), LocalPreferences.getAccessPoints(context));
        assertEquals(server.getHostPort(), Preferences.getContentServer(context));
        CoreEndpoints core = server.part(CoreEndpoints.class);
        // The locally stored device ID is owned, on the server, by this phone number's account,
        // which shows that the device was registered for the user.
        assertSame(core.account("13900000022"), core.deviceOwner(LocalPreferences.getDeviceID(context)));
    }
}
