/*
 * Checks the tourist path. Tapping "hang out" on the logon screen opens the main screen and its
 * fragment without logging on. The server log shows that the tourist scenes were requested.
 */
package com.taltevo.android.vendor.main;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTouristTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** "Hang out" on the logon screen: the main screen with its tabs, on the tourist's scenes, without an account. */
    @Test
    public void hangOutShowsMainWithoutAccount() throws Exception {
        server = AppStart.start();
        AppStart.launch().findViewById(R.id.tv_hangout).performClick();
        MainActivity main = (MainActivity) AppStart.showNext();
        // The main fragment and its view are created after the activity itself, so the test waits
        // for both.
        StandIn.waitFor(() -> main.getMainFragment() != null && main.getMainFragment().getView() != null);

        assertFalse(LocalPreferences.isLoggedIn(RuntimeEnvironment.getApplication()));
        // The log line pairs method and path with the response status, so a failed request would
        // not match.
        assertTrue(server.logLines().contains("POST /ui/user/listTouristRelatedScenes -> 200"));
    }
}
