/*
 * Checks DispatchingController and the launchpad items that feed it, using a StandInServer and
 * Robolectric's record of started activities. The first two tests call forward directly with an
 * action code, a display name and a JSON argument, then read the next started Intent. A tourist is
 * sent to LogonActivity, and a user without a verified address gets an AlertDialog whose positive
 * button starts the address page. A logged-on user then walks every JOBS entry.
 * AppStart.forgetStarted clears earlier starts, so next() returns only what the following step
 * started.
 */
package com.taltevo.android.dispatcher;

import android.app.Activity;
import android.app.Dialog;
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
import com.taltevo.android.testing.ServicesTesting;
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

    /**
     * Action codes passed to forward: the tests expect NEWS to open NewsListActivity, HOT_LINE to
     * require a logon, and PUNCH to require a verified address.
     */
    private static final byte NEWS = 31;
    private static final byte HOT_LINE = 59;
    private static final byte PUNCH = 53;

    private StandInServer server;

    @After
    public void stop() {
        // ServicesTesting.stop is given the field, which the last test fills from
        // ServicesTesting.start and the others fill from AppStart.start.
        ServicesTesting.stop(server);
    }

    /**
     * Launchpad items on the main screen: a tourist opens the news but is sent to log on for the
     * hotlines; once logged on the hotlines open.
     */
    @Test
    public void actionsOpenTheirScreensAfterTheAccessCheck() throws Exception {
        server = AppStart.start("13900000036");
        // Tapping tv_hangout enters the main screen without logging on, so the first forwards run
        // as a tourist, as the key_from_tourist extra later confirms.
        AppStart.launch().findViewById(R.id.tv_hangout).performClick();
        Activity main = AppStart.showNext();
        // Cleared so that the main screen's own start is not returned by next().
        AppStart.forgetStarted();

        // Only the target class and the displayName extra are checked; the categoryId argument is
        // passed through unchecked.
        DispatchingController.forward(main, NEWS, "News", "{\"categoryId\":2}");
        Intent news = next();
        assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("News", news.getStringExtra("displayName"));
        DispatchingController.forward(main, HOT_LINE, "Hotlines", "{}");
        Intent logon = next();
        assertEquals(LogonActivity.class.getName(), logon.getComponent().getClassName());
        // A key_from_tourist value of true marks this logon screen as one forced by the access
        // check.
        assertTrue(logon.getBooleanExtra("key_from_tourist", false));

        AppStart.logOn("13900000036");
        // Starts made by the logon flow are cleared before the same action is forwarded again.
        AppStart.forgetStarted();
        DispatchingController.forward(main, HOT_LINE, "Hotlines", "{}");
        assertEquals(HotlinesActivity.class.getName(), next().getComponent().getClassName());
    }

    /** An action that needs a verified address: a user of the community without one is asked to verify first. */
    @Test
    public void unverifiedUserAskedToVerifyAddress() throws Exception {
        server = AppStart.start("13900000038");
        // The server account is edited before logging on, so the nickname and current community
        // come back with the logon data. No address is claimed, which leaves the user unverified
        // in community 1001.
        Account account = server.part(CoreEndpoints.class).account("13900000038");
        account.profile.addProperty("nickName", "Pia");
        account.currentCommunityId = 1001L;
        AppStart.logOn("13900000038");
        Activity main = AppStart.showNext();
        AppStart.forgetStarted();
        // Waits until SceneHelper reports the "default" scene type, so the access check runs
        // against the loaded scene.
        StandIn.waitFor(() -> "default".equals(SceneHelper.getSceneType()));

        DispatchingController.forward(main, PUNCH, "Punch", "{}");
        // The access check starts no screen; it shows a dialog instead, so next() returns null.
        assertNull(next());
        AlertDialog dialog = (AlertDialog) Screen.dialog();
        assertTrue(Screen.text(dialog.getWindow().getDecorView()).contains("认证住址后才能使用此服务"));
        // The positive button leads to verification: a FragmentLaunch whose fragmentName extra
        // names AllAddressFragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent verify = next();
        assertEquals(FragmentLaunch.class.getName(), verify.getComponent().getClassName());
        assertEquals(AllAddressFragment.class.getName(), verify.getStringExtra("fragmentName"));
    }

    /** Each job's launchpad item (label, then the screen, the FragmentLaunch page or the dialog it opens). */
    private static final String[][] JOBS = {{"Map", "CommunityMapActivity"}, {"Meeting rooms", "ResourceDefaultPageFragment"},
            {"考勤打卡", "PunchFragment"}, {"审批", "ApprovalMainActivity"}, {"公告", "EnterpriseNoticeMainActivity"},
            {"日程", "OARemindMainActivity"}, {"通讯录", "NewContactsFragment"}, {"停车", "ParkActivity"},
            {"门禁", "AccesscontrolActivity"}, {"我的审批", "MyAttendanceApprovalActivity"}, {"我的任务", "MyTaskActivity"},
            {"工作汇报", "WorkReportMainActivity"}, {"文件管理", "FileManagerMainActivity"},
            {"任务管理", "TaskManageChooseCommunityFragment"}, {"公告管理", "BulletinManageFragment"},
            {"车辆放行", "VehicleReleaseActivity"}, {"Events", "OfficialActivitesFragment"}, {"Nearby", "ActivitiesFragment"},
            {"Hall", "CommunicationHallActivity"}, {"Providers", "ServiceAllianceCategoryListFragment"},
            {"Settle in", "EnterpriseSettledBaseActivity"}, {"Enterprises", "CommunityEnterprisesActivity"},
            {"Maker", "HackerSpaceActivity"}, {"POS", "WebViewActivity"}, {"Wi-Fi", "WifiConnectActivity"},
            {"扫一扫", "CaptureActivity"}, {"认证", "AllAddressFragment"}, {"切换社区", "SceneSwitchDialog"},
            {"群聊", "PrivateGroupListFragment"}, {"Association", "AssociationIndexFragment"},
            {"话题", "PostShotsInCategoryFragment"}, {"发帖", "PostEditorActivity"}, {"Repairs", "WebViewActivity"}};

    /** From the start and a log on, each job opens from its item on the main screen or on the "More" page. */
    @Test
    public void everyJobOpensFromItsLaunchpadItem() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.ADA);
        for (String[] job : JOBS) {
            // tapItem looks the label up on the main screen or, per the JOBS comment, on the More
            // page, and taps it.
            AppStart.tapItem(ServicesTesting.main(), job[0]);
            // Targets ending in "Dialog" are matched by the dialog's class-name suffix and then
            // cancelled, so no dialog sits on top when the next item is tapped.
            if (job[1].endsWith("Dialog")) {
                Dialog dialog = Screen.dialog();
                assertTrue(job[0] + " showed " + dialog, dialog != null && dialog.getClass().getName().endsWith("." + job[1]));
                dialog.cancel();
                continue;
            }
            Activity screen = ServicesTesting.next();
            // A FragmentLaunch host is identified by its fragmentName extra, and any other screen
            // by its activity class. Matching only the part after a dot lets JOBS omit packages.
            // For example, "POS" and "Repairs" both expect WebViewActivity and pass on the class
            // name alone.
            String shown = screen instanceof FragmentLaunch ? screen.getIntent().getStringExtra("fragmentName") : screen.getClass().getName();
            assertTrue(job[0] + " opened " + shown, shown.endsWith("." + job[1]));
        }
    }

    /**
     * Idles first so that posted starts are recorded, then pops the oldest recorded start. It
     * returns null when nothing started, which the punch case asserts.
     */
    private static Intent next() {
        AppStart.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
