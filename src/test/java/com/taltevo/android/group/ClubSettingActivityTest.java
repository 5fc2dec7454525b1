package com.taltevo.android.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** A club's settings: editing them, handing the creator role on, leaving, dissolving. */
@RunWith(RobolectricTestRunner.class)
public class ClubSettingActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private Activity settings(long club) {
        String json = SocialTesting.call(server, SocialTesting.ADA, "/group/get", "groupId", String.valueOf(club)).toString();
        return AppStart.show(new Intent(RuntimeEnvironment.getApplication(), ClubSettingActivity.class)
                .putExtra("data", json).putExtra("key_type", (byte) 0));
    }

    private String field(long club, String name) {
        try {
            return server.part(GroupEndpoints.class).group(club).get(name).getAsString();
        } catch (StandInServer.ApiError e) {
            return null;
        }
    }

    @Test
    public void needApprovalSwitch_isSaved() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        SocialTesting.logOn(SocialTesting.ADA);
        ((SwitchCompat) settings(club).findViewById(R.id.verify_switch_compat)).performClick();
        StandIn.waitFor(() -> "1".equals(field(club, "joinPolicy")));
    }

    @Test
    public void leave_transferTheCreatorRole_dissolve() throws Exception {
        server = SocialTesting.start();
        long chess = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        long hiking = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Hiking Club", 0);
        for (String phone : new String[]{SocialTesting.BEN, SocialTesting.CAI}) {
            SocialTesting.call(server, phone, "/group/requestToJoin", "groupId", String.valueOf(chess));
        }
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        long cai = SocialTesting.uid(server, SocialTesting.CAI);

        SocialTesting.logOn(SocialTesting.CAI);
        Activity detail = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), ClubDetailActivity.class).putExtra("group_id", chess));
        SocialTesting.waitForText(detail, "Chess Club");
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        SocialTesting.chooseInDialog("退出");
        SocialTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> !members(chess).contains(cai));

        SocialTesting.logOn(SocialTesting.ADA);
        settings(chess).findViewById(R.id.transfer_authority_container).performClick();
        Activity members = AppStart.showNext();
        SocialTesting.clickRow(members, "Ben Baker");
        SocialTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.BEN, "/group/get", "groupId", String.valueOf(chess))
                .get("memberRole").getAsLong() == 4);

        Activity hikingSettings = settings(hiking);
        shadowOf(hikingSettings).clickMenuItem(R.id.menu_more);
        SocialTesting.chooseInDialog("解散");
        SocialTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> field(hiking, "name") == null);
    }

    private java.util.List<Long> members(long club) {
        try {
            return server.part(GroupEndpoints.class).memberIds(club);
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }
}
