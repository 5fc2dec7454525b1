/*
 * Opens "about us" from the settings screen and checks that the version text ends with the build's
 * version name. Tapping the agreement starts an activity whose URL extra is the server's base URL
 * plus the agreement path. MainTesting.start and MainTesting.stop bracket the test.
 */
package com.taltevo.android.vendor.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.fragment.SettingsFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "about us" from the settings shows the version and opens the user agreement the server names. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void versionAndAgreement() throws Exception {
        server = MainTesting.start();
        Activity settings = SettingsFragmentTest.openSettings(MainTesting.MIA);
        settings.findViewById(R.id.layout_about_us).performClick();
        Activity about = ServicesTesting.next();
        // The test matches only the end of the text, so any label shown before the version number
        // does not affect it.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith("5.5.0"));

        about.findViewById(R.id.tv_protocol).performClick();
        // The agreement opens only after an asynchronous step, so the test waits.
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity to take
        // below.
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/docs/agreement.html", agreement.getStringExtra(UrlHandler.KEY_URL));
    }
}
