package com.taltevo.android.dispatcher;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.modual.hotlines.HotlinesActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.modual.newsfeed.NewsListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispatchingControllerTest {

    private static final byte NEWS = 31;
    private static final byte HOT_LINE = 59;

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Launchpad items on the main screen: a tourist opens the news but is sent to log on for the
     * hotlines; once logged on the hotlines open.
     */
    @Test
    public void actionsOpenTheirScreensAfterTheAccessCheck() throws Exception {
        server = AppStart.start("13900000036");
        AppStart.launch().findViewById(R.id.tv_hangout).performClick();
        Activity main = AppStart.showNext();
        AppStart.forgetStarted();

        DispatchingController.forward(main, NEWS, "News", "{\"categoryId\":2}");
        Intent news = next();
        assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("News", news.getStringExtra("displayName"));
        DispatchingController.forward(main, HOT_LINE, "Hotlines", "{}");
        Intent logon = next();
        assertEquals(LogonActivity.class.getName(), logon.getComponent().getClassName());
        assertTrue(logon.getBooleanExtra("key_from_tourist", false));

        AppStart.logOn("13900000036");
        AppStart.forgetStarted();
        DispatchingController.forward(main, HOT_LINE, "Hotlines", "{}");
        assertEquals(HotlinesActivity.class.getName(), next().getComponent().getClassName());
    }

    private static Intent next() {
        AppStart.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
