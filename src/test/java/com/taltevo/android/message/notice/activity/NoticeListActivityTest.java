/*
 * Drives two club-membership notice flows against a StandInServer that each test starts itself:
 * one user's server call (a join request or an invitation) makes a notice that the other user
 * opens from the inbox's "系统消息" row, and the test then taps notice_apply_btn_agree. Each test ends
 * by checking the club's member list on the server through members. The first test also runs
 * assertRow on the inbox row and the notice row, comparing title, time and avatar positions in
 * window coordinates. The server field is set inside each test body and stopped by the @After
 * method.
 */
package com.taltevo.android.message.notice.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/** System notices: the club manager reads an application notice (its inbox and notice rows laid out as rows) and approves it from there. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void applicationNotice_opensTheApplication_andApproves() throws Exception {
        server = SocialTesting.start();
        // ADA creates the club, and the id read from the JSON reply is used later for the join
        // request and the membership check.
        long club = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "0", "clubType", "0",
                "joinPolicy", "1", "name", "Chess Club").get("id").getAsLong();
        // BEN's request text "let me in" is what the application screen must show later.
        SocialTesting.call(server, SocialTesting.BEN, "/group/requestToJoin", "groupId", String.valueOf(club), "requestText", "let me in");
        // ADA, the club's creator, is logged on, so the notice about BEN's request reaches her
        // inbox.
        SocialTesting.logOn(SocialTesting.ADA);

        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        assertRow(SocialTesting.waitForExact(inbox, "系统消息"));
        SocialTesting.clickRow(inbox, "系统消息");
        // showNext returns the screen the row click started, and instanceof confirms it is
        // NoticeListActivity.
        Activity notices = AppStart.showNext();
        assertTrue(notices instanceof NoticeListActivity);
        assertRow(SocialTesting.waitForExact(notices, "入会申请"));
        SocialTesting.clickRow(notices, "入会申请");
        Activity application = AppStart.showNext();
        SocialTesting.waitForText(application, "let me in");
        application.findViewById(R.id.notice_apply_btn_agree).performClick();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        // The check reads the server's own member list, so the test passes only once the approval
        // has reached the server, not merely the screen.
        StandIn.waitFor(() -> members(club).contains(ben));
    }

    @Test
    public void invitationNotice_isAccepted() throws Exception {
        server = SocialTesting.start();
        long club = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "0", "clubType", "0",
                "joinPolicy", "1", "name", "Go Club").get("id").getAsLong();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        // BEN's uid is fetched first because it is sent as the userIds[0] parameter of the
        // invitation.
        SocialTesting.call(server, SocialTesting.ADA, "/group/inviteToJoin", "groupId", String.valueOf(club),
                "userIds[0]", String.valueOf(ben), "invitationText", "come play");
        SocialTesting.logOn(SocialTesting.BEN);

        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        SocialTesting.clickRow(inbox, "系统消息");
        SocialTesting.clickRow(AppStart.showNext(), "邀请加入");
        Activity invitation = AppStart.showNext();
        SocialTesting.waitForText(invitation, "come play");
        invitation.findViewById(R.id.notice_apply_btn_agree).performClick();
        StandIn.waitFor(() -> members(club).contains(ben));
    }

    /** The row's title and time share a line, the time right of the title; the inbox's avatar is left of the title. */
    private static void assertRow(View title) {
        // Climbs from the title to the direct child of the ListView or RecyclerView. That child is
        // the row in which tv_time and img_avatar are looked up.
        View row = title;
        while (!(row.getParent() instanceof ListView || row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View time = row.findViewById(R.id.tv_time);
        View avatar = row.findViewById(R.id.img_avatar);
        int[] at = new int[2];
        int[] to = new int[2];
        title.getLocationInWindow(at);
        time.getLocationInWindow(to);
        // The time must start right of the title's horizontal midpoint, and the vertical ranges
        // must overlap. Example: a title at x 100 with width 200 needs the time at x above 200.
        assertTrue("title and time on one line", to[0] > at[0] + title.getWidth() / 2
                && to[1] < at[1] + title.getHeight() && at[1] < to[1] + time.getHeight());
        // When the row has no img_avatar, only title and time are checked.
        if (avatar != null) {
            avatar.getLocationInWindow(to);
            // The avatar's right edge must be at or left of the title's left edge.
            assertTrue("avatar left of the title", to[0] + avatar.getWidth() <= at[0]);
        }
    }

    private java.util.List<Long> members(long club) {
        try {
            // An ApiError from the server's member query is rethrown as an AssertionError, so the
            // test fails with the cause attached.
            return server.part(GroupEndpoints.class).memberIds(club);
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }
}
