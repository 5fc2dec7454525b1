package com.taltevo.android.vendor.main;


import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.guide.GuideView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen after logging on, and its three tabs each showing what the server has.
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

    /**
     * 切换社区 (under More) shows the title's scene chooser: cancelled, the main screen stays on
     * Garden Court; Tech Park picked there (another community's row) becomes the scene and the
     * launchpad shows its items; Garden Court picked (the user's own row) brings its items back.
     */
    @Test
    public void switchCommunityFromItsItem() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        AppStart.tapItem(main, "切换社区");
        Dialog chooser = Screen.dialog();
        StandIn.waitFor(() -> SocialTesting.exact(chooser.getWindow().getDecorView(), "Tech Park") != null);
        chooser.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(MainTesting.showsExactly(main, "Garden Court") && ServicesTesting.shows(main, "Hotlines"));

        AppStart.tapItem(main, "切换社区");
        SocialTesting.chooseInDialog("Tech Park");
        ServicesTesting.waitForText(main, "Meeting rooms");
        assertTrue(MainTesting.showsExactly(main, "Tech Park") && !ServicesTesting.shows(main, "Hotlines"));

        AppStart.tapItem(main, "切换社区");
        SocialTesting.chooseInDialog("Garden Court");
        ServicesTesting.waitForText(main, "Hotlines");
    }

    /**
     * A new user's launchpad shows the operator's first-use guide over its item (seed: the
     * namespace's masks); a tap ends it, and the launchpad shown again has none.
     */
    @Test
    public void firstUseGuideShowsOnceOverTheLaunchpad() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        GuideView[] guide = new GuideView[1];
        StandIn.waitFor(() -> (guide[0] = SocialTesting.find(main, GuideView.class)) != null);
        assertTrue(SocialTesting.findText(guide[0], "Your community's news, here first").isShown());
        Screen.save(main.getWindow().getDecorView(), new File("target/launchpad-guide.png"));
        long now = SystemClock.uptimeMillis();
        guide[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(SocialTesting.find(main, GuideView.class));

        MainActivity again = MainTesting.reopen();
        ServicesTesting.waitForText(again, "Garden fair this weekend");
        AppStart.idle();
        assertNull(SocialTesting.find(again, GuideView.class));
    }
}
