package com.taltevo.android.group;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Club broadcasts: the creator sends one within the day's allowance; a member reads it. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static Activity broadcasts(long club, boolean sendable) {
        return AppStart.show(new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class)
                .putExtra("group_id", club).putExtra("sendable", sendable));
    }

    @Test
    public void sendWithinTheRemainingCount_memberReadsIt() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        SocialTesting.call(server, SocialTesting.BEN, "/group/requestToJoin", "groupId", String.valueOf(club));
        SocialTesting.logOn(SocialTesting.ADA);

        Activity list = broadcasts(club, true);
        shadowOf(list).clickMenuItem(R.id.menu_action_send_broadcast);
        Activity send = AppStart.showNext();
        SocialTesting.waitForText(send, "今天还可以发送3条广播信息");
        ((TextInputLayout) send.findViewById(R.id.text_input_layout_title)).getEditText().setText("Tournament");
        ((TextInputLayout) send.findViewById(R.id.text_input_layout_content)).getEditText().setText("Sunday at ten");
        shadowOf(send).clickMenuItem(R.id.menu_forum_send);
        SocialTesting.waitForText(list, "Tournament");

        SocialTesting.logOn(SocialTesting.BEN);
        Activity read = broadcasts(club, false);
        SocialTesting.clickRow(read, "Tournament");
        SocialTesting.waitForText(AppStart.showNext(), "Sunday at ten");
    }
}
