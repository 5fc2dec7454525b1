package com.taltevo.android.vendor.main;

import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * B1: the main screen after logging on, and its three tabs each showing what the server has.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void tabsShowLaunchpadInformationFlowAndAccount() throws Exception {
        server = MainTesting.start();
        SocialTesting.response(server, MainTesting.MIA, "/ui/forum/newTopicByScene",
                "subject", "Lost keys near the gate", "content", "Black key ring");
        MainActivity main = MainTesting.openMain(MainTesting.MIA);

        ServicesTesting.waitForText(main, "Garden fair this weekend");
        assertTrue(ServicesTesting.shows(main, "Water off on Monday"));
        assertTrue(ServicesTesting.shows(main, "Hotlines"));
        assertFalse(ServicesTesting.shows(main, "Meeting rooms"));

        MainTesting.selectTab(main, 1);
        ServicesTesting.waitForText(main, "Lost keys near the gate");

        MainTesting.selectTab(main, 2);
        ServicesTesting.waitForText(main, "Mia");
    }
}
