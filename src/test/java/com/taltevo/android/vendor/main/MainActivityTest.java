package com.taltevo.android.vendor.main;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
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
        assertTrue(ServicesTesting.shows(main, "Hotlines"));
        assertFalse(ServicesTesting.shows(main, "Meeting rooms"));

        // the bulletin row opens the bulletin; its icon, the community's bulletins
        ServicesTesting.tap(main, "Water off on Monday");
        ServicesTesting.waitForText(AppStart.showNext(), "Water is off from 9 to 12.");
        ServicesTesting.tap(main.findViewById(R.id.img_bulletin));
        Activity bulletins = AppStart.showNext();
        ServicesTesting.waitForText(bulletins, "Water off on Monday");
        assertFalse(ServicesTesting.shows(bulletins, "Lift check in Tower 1"));

        MainTesting.selectTab(main, 1);
        ServicesTesting.waitForText(main, "Lost keys near the gate");

        MainTesting.selectTab(main, 2);
        ServicesTesting.waitForText(main, "Mia");
    }
}
