/*
 * Covers joining a family through its invitation. askToJoin builds Wang's home in community 1001
 * as a family, then logs on as Xia, opens the family/d route and confirms, which leaves Xia's
 * member entry at 1. The approve and reject tests find the notice route in Wang's messages, open
 * it as Wang and answer it. The withdraw test revokes from Xia's address row instead. A last test
 * opens the handling screen by its alert-key launcher.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.taltevo.android.R;
import com.taltevo.android.family.FamilyMemberApplyHandleFragment;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.AddressEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Joining a family by its invitation; a member approves or rejects the request from the notice; or the user withdraws. */
@RunWith(RobolectricTestRunner.class)
public class IntoFamilyActivityTest {

    private static final String WANG = "13900000053";
    private static final String XIA = "13900000054";

    private StandInServer server;
    /**
     * Set by askToJoin and read by the tests' waits; the map holds each member's status byte.
     */
    private AddressEndpoints.Family family;
    private Account xia;

    @After
    public void stop() {
        // Every test assigns server, either through askToJoin or directly.
        server.stop();
    }

    @Test
    public void joinByInvitationThenAMemberApproves() throws Exception {
        askToJoin();
        Activity request = openNotice();
        request.findViewById(R.id.notice_apply_btn_agree).performClick();
        // Approving moves Xia's entry from 1 to 3, after which the server lists two members: Wang
        // and Xia.
        StandIn.waitFor(() -> Byte.valueOf((byte) 3).equals(family.members.get(xia.id)));
        assertEquals(2, SocialTesting.response(server, WANG, "/family/listFamilyMembers", "familyId", String.valueOf(family.id)).getAsJsonArray().size());
    }

    @Test
    public void joinByInvitationThenAMemberRejects() throws Exception {
        askToJoin();
        Activity request = openNotice();
        request.findViewById(R.id.notice_apply_btn_refuse).performClick();
        // Rejecting sets Xia's entry to 0, and the member list then counts only Wang.
        StandIn.waitFor(() -> Byte.valueOf((byte) 0).equals(family.members.get(xia.id)));
        assertEquals(1, SocialTesting.response(server, WANG, "/family/listFamilyMembers", "familyId", String.valueOf(family.id)).getAsJsonArray().size());
    }

    @Test
    public void joinByInvitationThenWithdraw() throws Exception {
        Activity addresses = askToJoin();
        // Runs the data sync service so the address list shows Xia's pending address.
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.data_sync");
        // The row is two parents above the address text.
        View row = (View) ServicesTesting.waitForText(addresses, "Block A 201").getParent().getParent();
        row.findViewById(R.id.option_revertify).performClick();
        ServicesTesting.tapInDialog(addresses.getString(R.string.button_confirm));
        // Withdrawing removes Xia's entry outright and leaves her with no scenes.
        StandIn.waitFor(() -> !family.members.containsKey(xia.id));
        assertTrue(xia.scenes.isEmpty());
    }

    /** The older alert-key launcher carries no request: the screen opens with nothing to answer. */
    @Test
    public void openedByAlertKey_showsNoRequest() throws Exception {
        server = AppStart.start(WANG);
        AppStart.logOn(WANG);
        // Clears the started-screen record so showNext returns the screen this launcher opens.
        AppStart.forgetStarted();
        // Only an id (1) is passed, with no request behind it.
        FamilyMemberApplyHandleFragment.actionActivity(RuntimeEnvironment.getApplication(), 1L);
        assertFalse(AppStart.showNext().findViewById(R.id.notice_apply_btn_agree).isShown());
    }

    /** Wang's family invites Xia (its QR code leads to route family/d); Xia asks to join. */
    private Activity askToJoin() throws Exception {
        server = AppStart.start(WANG, XIA);
        Account wang = server.part(CoreEndpoints.class).account(WANG);
        wang.profile.addProperty("nickName", "Wang");
        xia = server.part(CoreEndpoints.class).account(XIA);
        xia.profile.addProperty("nickName", "Xia");
        // Creates the family whose address later shows as "Block A 201".
        family = server.part(AddressEndpoints.class).home(wang, 1001L, "Block A", "201");

        AppStart.logOn(XIA);
        AppStart.forgetStarted();
        Activity invitation = ServicesTesting.open("zl://family/d?familyId=" + family.id + "&inviterId=" + wang.id);
        // Waiting for the community name and the count text shows the invitation has loaded before
        // the confirm button is pressed.
        ServicesTesting.waitForText(invitation, "Garden Court");
        ServicesTesting.waitForText(invitation, "1人");
        invitation.findViewById(R.id.btn_confirm).performClick();
        Activity addresses = ServicesTesting.next();
        // The confirm lands on a screen hosting the address list, named by its fragmentName extra.
        assertEquals(AllAddressFragment.class.getName(), addresses.getIntent().getStringExtra("fragmentName"));
        // The entry is already 1 as soon as the confirm returns.
        assertEquals(Byte.valueOf((byte) 1), family.members.get(xia.id));
        return addresses;
    }

    /** Wang logs on and opens the join request from the notice he got. */
    private Activity openNotice() {
        String route = null;
        // Scans every message; the last one with a meta-object wins, and route stays null if none
        // has one.
        for (JsonElement m : SocialTesting.call(server, WANG, "/user/fetchPastToRecentMessages").getAsJsonArray("messages")) {
            JsonElement meta = m.getAsJsonObject().get("meta");
            if (meta != null && meta.getAsJsonObject().has("meta-object")) {
                // meta-object holds JSON as a string, so it is parsed again to read its url.
                route = JsonParser.parseString(meta.getAsJsonObject().get("meta-object").getAsString()).getAsJsonObject().get("url").getAsString();
            }
        }
        // Messages are fetched as Wang directly, so logging on is needed only for the screen
        // opened here.
        AppStart.logOn(WANG);
        AppStart.forgetStarted();
        Activity request = ServicesTesting.open(route);
        ServicesTesting.waitForText(request, "Xia");
        return request;
    }
}
