package com.taltevo.android.group;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Club members: the creator finds one by name, makes a member admin (who accepts from the notice) and removes another. */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    /**
     * Set at the start of the test; stop shuts it down.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void makeAnAdmin_removeAMember() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        for (String phone : new String[]{SocialTesting.BEN, SocialTesting.CAI}) {
            SocialTesting.call(server, phone, "/group/requestToJoin", "groupId", String.valueOf(club));
        }
        SocialTesting.logOn(SocialTesting.ADA);
        ClubTabFragmentTest.openClub("Chess Club").findViewById(R.id.layout_member).performClick();
        Activity members = SocialTesting.showNext(MemberActivity.class);
        SocialTesting.waitForText(members, "Cai Chen");
        // The search opens an activity of its own; searching "Cai" must list Cai Chen and not Ben
        // Baker.
        members.findViewById(R.id.layout_search).performClick();
        Activity search = SocialTesting.showNext(SearchClubActivity.class);
        EditText query = (EditText) search.findViewById(R.id.search_src_text);
        query.setText("Cai");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SocialTesting.waitForText(search, "Cai Chen");
        assertNull(SocialTesting.findText(search.getWindow().getDecorView(), "Ben Baker"));

        // The rows are then tapped on the member list, not in the search.
        SocialTesting.clickRow(members, "Ben Baker");
        SocialTesting.chooseInDialog("设置管理员");
        // The invitation reaches Ben only as a message, so its arrival is polled before Ben logs
        // on.
        StandIn.waitFor(() -> managerNotice() != null);
        SocialTesting.clickRow(members, "Cai Chen");
        SocialTesting.chooseInDialog("移除成员");
        long cai = SocialTesting.uid(server, SocialTesting.CAI);
        // An ApiError becomes an AssertionError so that waitFor fails the test.
        StandIn.waitFor(() -> {
            try {
                return !server.part(GroupEndpoints.class).memberIds(club).contains(cai);
            } catch (StandInServer.ApiError e) {
                throw new AssertionError(e);
            }
        });

        SocialTesting.logOn(SocialTesting.BEN);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        SocialTesting.clickRow(inbox, "系统消息");
        SocialTesting.clickRow(AppStart.showNext(), "管理员邀请");
        Activity invitation = AppStart.showNext();
        // The agree button is shown only once the invitation has loaded.
        StandIn.waitFor(() -> invitation.findViewById(R.id.notice_apply_btn_agree).isShown());
        // the invitation says who asks what (the notice carries no club name)
        assertEquals("Ada Admin邀请你成为管理员", ((TextView) invitation.findViewById(R.id.apply_item_content)).getText().toString());
        invitation.findViewById(R.id.notice_apply_btn_agree).performClick();
        // Polls the club as Ben until his member role reads 5.
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.BEN, "/group/get", "groupId", String.valueOf(club))
                .get("memberRole").getAsLong() == 5);
    }

    /** The route of the admin invitation Ben got, or null. */
    private String managerNotice() {
        // Walks Ben's messages in order and returns the first one whose meta-object carries a URL
        // containing manager-apply. Messages without meta or without a meta-object are skipped.
        for (JsonElement m : SocialTesting.call(server, SocialTesting.BEN, "/user/fetchPastToRecentMessages").getAsJsonArray("messages")) {
            JsonElement meta = m.getAsJsonObject().get("meta");
            if (meta != null && meta.getAsJsonObject().has("meta-object")) {
                // The meta-object is itself a JSON string, so it is parsed again to read its url.
                String url = JsonParser.parseString(meta.getAsJsonObject().get("meta-object").getAsString()).getAsJsonObject().get("url").getAsString();
                if (url.contains("manager-apply")) {
                    return url;
                }
            }
        }
        return null;
    }
}
