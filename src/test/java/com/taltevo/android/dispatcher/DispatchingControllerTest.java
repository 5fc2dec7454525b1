package com.taltevo.android.dispatcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.hotlines.HotlinesActivity;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.modual.newsfeed.NewsListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispatchingControllerTest {

    private static final byte NEWS = 31;
    private static final byte HOT_LINE = 59;
    private static final byte PUNCH = 53;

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

    /** An action that needs a verified address: a user of the community without one is asked to verify first. */
    @Test
    public void unverifiedUserAskedToVerifyAddress() throws Exception {
        server = AppStart.start("13900000038");
        Account account = server.part(CoreEndpoints.class).account("13900000038");
        account.profile.addProperty("nickName", "Pia");
        account.currentCommunityId = 1001L;
        AppStart.logOn("13900000038");
        Activity main = AppStart.showNext();
        AppStart.forgetStarted();
        StandIn.waitFor(() -> "default".equals(SceneHelper.getSceneType()));

        DispatchingController.forward(main, PUNCH, "Punch", "{}");
        assertNull(next());
        AlertDialog dialog = (AlertDialog) Screen.dialog();
        assertTrue(Screen.text(dialog.getWindow().getDecorView()).contains("认证住址后才能使用此服务"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent verify = next();
        assertEquals(FragmentLaunch.class.getName(), verify.getComponent().getClassName());
        assertEquals(AllAddressFragment.class.getName(), verify.getStringExtra("fragmentName"));
    }

    private static Intent next() {
        AppStart.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
