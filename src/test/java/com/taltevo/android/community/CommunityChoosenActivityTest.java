/*
 * Starts the server with one phone, logs that phone on and opens the community chooser straight
 * from an intent, since no screen in the app starts it. The test waits for the list, taps one
 * community and reads the chooser's result intent for the id and name it hands back. The server
 * field is set inside the test and stopped after it.
 */
package com.taltevo.android.community;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking one of the namespace's communities. Nothing in the app opens this screen yet, so the
 * test opens it as a caller would, after logging on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityChoosenActivityTest {

    private static final String PHONE = "13900000059";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pickACommunityOfTheNamespace() throws Exception {
        server = AppStart.start(PHONE);
        AppStart.logOn(PHONE);
        AppStart.forgetStarted();
        Activity choose = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), CommunityChoosenActivity.class));
        ServicesTesting.waitForText(choose, "Garden Court");
        ServicesTesting.tap(choose, "Tech Park");
        // The result intent is only read once tapping a row has made the chooser finish.
        StandIn.waitFor(choose::isFinishing);
        assertEquals(1002L, shadowOf(choose).getResultIntent().getLongExtra("key_community_id", 0));
        assertEquals("Tech Park", shadowOf(choose).getResultIntent().getStringExtra("key_community_name"));
    }
}
