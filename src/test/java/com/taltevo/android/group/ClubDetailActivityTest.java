package com.taltevo.android.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A club's detail page with its posts and votes (shown to members; joining the first club closes
 * the page), and joining: at once for a free club, by an application the manager decides otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private Activity detail(long club) {
        return AppStart.show(new Intent(RuntimeEnvironment.getApplication(), ClubDetailActivity.class).putExtra("group_id", club));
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
        SocialTesting.logOn(SocialTesting.BEN);
        Activity detail = detail(club);
        SocialTesting.waitForText(detail, "Hiking Club");
        SocialTesting.waitForText(detail, "加入").performClick();
        StandIn.waitFor(() -> isMember(club, SocialTesting.BEN) && detail.isFinishing());

        Activity member = detail(club);
        SocialTesting.waitForText(member, "Saturday hike");
        SocialTesting.waitForText(member, "Pick a trail");
    }

    @Test
    public void clubNeedingApproval_applicationRejectedByTheManager() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 1);
        SocialTesting.logOn(SocialTesting.BEN);
        detail(club).findViewById(R.id.tv_join).performClick();
        Activity apply = AppStart.showNext();
        ((TextInputLayout) apply.findViewById(R.id.text_input_layout)).getEditText().setText("I play");
        shadowOf(apply).clickMenuItem(R.id.menu_action_submit);
        StandIn.waitFor(() -> notice(SocialTesting.ADA) != null);

        SocialTesting.logOn(SocialTesting.ADA);
        Router.open(RuntimeEnvironment.getApplication(), notice(SocialTesting.ADA));
        Activity decide = AppStart.showNext();
        SocialTesting.waitForText(decide, "I play");
        decide.findViewById(R.id.notice_apply_btn_refuse).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        SocialTesting.find(reason.getWindow().getDecorView(), EditText.class).setText("Club is full");
        SocialTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.BEN, "/pm/getRequestInfo", "resourceId", String.valueOf(club),
                "requestorUid", String.valueOf(SocialTesting.uid(server, SocialTesting.BEN))).get("status").getAsInt() == 4);
        assertTrue(!isMember(club, SocialTesting.BEN));
    }

    /** The route of the newest notice the user got, or null. */
    private String notice(String phone) {
        String url = null;
        for (JsonElement m : SocialTesting.call(server, phone, "/user/fetchPastToRecentMessages").getAsJsonArray("messages")) {
            JsonElement meta = m.getAsJsonObject().get("meta");
            if (meta != null && meta.getAsJsonObject().has("meta-object")) {
                url = JsonParser.parseString(meta.getAsJsonObject().get("meta-object").getAsString())
                        .getAsJsonObject().get("url").getAsString();
            }
        }
        return url;
    }
}
