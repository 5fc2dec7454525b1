package com.taltevo.android.group;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A club's page with its posts, events and votes (shown to members only; joining the first club closes
 * the page), and joining: at once for a free club, by an application the manager decides otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private boolean isMember(long club, String phone) {
        try {
            return server.part(GroupEndpoints.class).memberIds(club).contains(SocialTesting.uid(server, phone));
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freeClub_detailAndJoin() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Hiking Club", 0);
        String forum = server.part(GroupEndpoints.class).group(club).get("owningForumId").getAsString();
        SocialTesting.call(server, SocialTesting.ADA, "/ui/forum/newTopicByScene", "sceneToken", "org-5001",
                "forumId", forum, "subject", "Saturday hike", "content", "Meet at nine");
        SocialTesting.call(server, SocialTesting.ADA, "/ui/forum/newTopicByScene", "sceneToken", "org-5001",
                "forumId", forum, "subject", "Pick a trail", "embeddedAppId", "14",
                "embeddedJson", "{\"itemList\":[{\"subject\":\"Ridge\"},{\"subject\":\"Lake\"}]}");
        long start = System.currentTimeMillis() + 86400000L;
        SocialTesting.call(server, SocialTesting.ADA, "/ui/forum/newTopicByScene", "sceneToken", "org-5001",
                "forumId", forum, "subject", "Night walk", "contentCategory", "1010", "embeddedAppId", "3",
                "embeddedJson", "{\"subject\":\"Night walk\",\"startTime\":\"" + start + "\",\"endTime\":\"" + (start + 7200000L) + "\"}");
        SocialTesting.logOn(SocialTesting.BEN);
        Activity detail = ClubTabFragmentTest.openClub("Hiking Club");
        SocialTesting.waitForText(detail, "内容仅对已加入成员开放");
        assertNull(SocialTesting.findText(detail.getWindow().getDecorView(), "Night walk"));
        SocialTesting.waitForText(detail, "加入").performClick();
        StandIn.waitFor(() -> isMember(club, SocialTesting.BEN) && detail.isFinishing());

        Activity member = ClubTabFragmentTest.openClub("Hiking Club");
        SocialTesting.waitForText(member, "Night walk");
        SocialTesting.waitForText(member, "Pick a trail");
        // one toolbar (one back arrow) over the club's header, which names it
        assertFalse(member.findViewById(R.id.suspend_tool_bar).isShown());
        assertTrue(member.findViewById(R.id.tv_name).isShown());
        assertEquals("Hiking Club", ((TextView) member.findViewById(R.id.tv_name)).getText().toString());
        ListView posts = SocialTesting.find(member, ListView.class);
        posts.setSelection(posts.getCount() - 1);
        SocialTesting.waitForText(member, "Saturday hike");
    }

    @Test
    public void clubNeedingApproval_applicationRejectedByTheManager() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 1);
        SocialTesting.logOn(SocialTesting.BEN);
        ClubTabFragmentTest.openClub("Chess Club").findViewById(R.id.tv_join).performClick();
        Activity apply = AppStart.showNext();
        ((TextInputLayout) apply.findViewById(R.id.text_input_layout)).getEditText().setText("I play");
        shadowOf(apply).clickMenuItem(R.id.menu_action_submit);

        Activity decide = application(SocialTesting.ADA, "I play");
        decide.findViewById(R.id.notice_apply_btn_refuse).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        SocialTesting.find(reason.getWindow().getDecorView(), EditText.class).setText("Club is full");
        SocialTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.BEN, "/pm/getRequestInfo", "resourceId", String.valueOf(club),
                "requestorUid", String.valueOf(SocialTesting.uid(server, SocialTesting.BEN))).get("status").getAsInt() == 4);
        assertTrue(!isMember(club, SocialTesting.BEN));
    }

    @Test
    public void clubNeedingApproval_applicationApprovedByTheManager() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 1);
        SocialTesting.call(server, SocialTesting.CAI, "/group/requestToJoin", "groupId", String.valueOf(club), "requestText", "Rated 1800");
        assertTrue(!isMember(club, SocialTesting.CAI));

        application(SocialTesting.ADA, "Rated 1800").findViewById(R.id.notice_apply_btn_agree).performClick();
        StandIn.waitFor(() -> isMember(club, SocialTesting.CAI));
    }

    /** The manager logs on and opens the application from the system notices of the inbox. */
    private static Activity application(String manager, String text) {
        SocialTesting.logOn(manager);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        SocialTesting.clickRow(inbox, "系统消息");
        SocialTesting.clickRow(AppStart.showNext(), "入会申请");
        Activity decide = AppStart.showNext();
        SocialTesting.waitForText(decide, text);
        return decide;
    }
}
