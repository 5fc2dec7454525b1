/*
 * Tests of club broadcasts for a club Ada creates through ClubTabFragmentTest.club. broadcasts()
 * opens the club page by name and taps its broadcast row. The first test sends one broadcast with
 * three left for the day and has Ben, who asked to join, open and read it. The second uses up the
 * day's three through the server first. It then checks that an empty title is refused on the spot,
 * and that a titled send still reaches the server but creates nothing and leaves the screen open.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Club broadcasts: the creator sends one within the day's allowance; a member reads it. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The club's broadcasts, from the broadcast row of its page. */
    private static Activity broadcasts() {
        // Clicking the club page's layout_broadcast row starts BroadcastActivity, which showNext
        // puts on screen.
        ClubTabFragmentTest.openClub("Chess Club").findViewById(R.id.layout_broadcast).performClick();
        return SocialTesting.showNext(BroadcastActivity.class);
    }

    @Test
    public void sendWithinTheRemainingCount_memberReadsIt() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        // Ben's join request lets him open the club's broadcasts later and read what Ada sends.
        SocialTesting.call(server, SocialTesting.BEN, "/group/requestToJoin", "groupId", String.valueOf(club));
        SocialTesting.logOn(SocialTesting.ADA);

        Activity list = broadcasts();
        shadowOf(list).clickMenuItem(R.id.menu_action_send_broadcast);
        Activity send = AppStart.showNext();
        // No broadcast has been sent today, so the send screen offers three.
        SocialTesting.waitForText(send, "今天还可以发送3条广播信息");
        ((TextInputLayout) send.findViewById(R.id.text_input_layout_title)).getEditText().setText("Tournament");
        ((TextInputLayout) send.findViewById(R.id.text_input_layout_content)).getEditText().setText("Sunday at ten");
        shadowOf(send).clickMenuItem(R.id.menu_forum_send);
        // The list shows the new broadcast without being reopened.
        SocialTesting.waitForText(list, "Tournament");

        SocialTesting.logOn(SocialTesting.BEN);
        Activity read = broadcasts();
        SocialTesting.clickRow(read, "Tournament");
        SocialTesting.waitForText(AppStart.showNext(), "Sunday at ten");
    }

    @Test
    public void aTitleIsNeeded_andNoneIsSentOnceTheDaysAreUsed() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        // Three broadcasts sent through the server use up the day, so the send screen then reports
        // 0 left.
        for (int i = 1; i <= 3; i++) {
            SocialTesting.call(server, SocialTesting.ADA, "/group/createBroadcast", "ownerType", "group",
                    "ownerId", String.valueOf(club), "title", "Notice " + i, "contentType", "text", "content", "-");
        }
        SocialTesting.logOn(SocialTesting.ADA);
        Activity list = broadcasts();
        shadowOf(list).clickMenuItem(R.id.menu_action_send_broadcast);
        Activity send = AppStart.showNext();
        SocialTesting.waitForText(send, "今天还可以发送0条广播信息");
        TextInputLayout title = (TextInputLayout) send.findViewById(R.id.text_input_layout_title);
        ((TextInputLayout) send.findViewById(R.id.text_input_layout_content)).getEditText().setText("Sunday at ten");
        shadowOf(send).clickMenuItem(R.id.menu_forum_send);
        // The title error is checked straight after the click, with no wait, on the title's
        // TextInputLayout.
        assertEquals("请输入广播标题", String.valueOf(title.getError()));

        title.getEditText().setText("Tournament");
        Guards.waitForTap(send, R.id.menu_forum_send);
        shadowOf(send).clickMenuItem(R.id.menu_forum_send);
        // Three seeded requests plus this send make four createBroadcast lines in the server log,
        // so the client still sends when none are left.
        StandIn.waitFor(() -> server.logLines().stream().filter(l -> l.contains("/group/createBroadcast")).count() == 4);
        AppStart.idle();
        // After the refused send the screen stays open, and the server still lists only the three
        // seeded broadcasts.
        assertFalse(send.isFinishing());
        assertEquals(3, SocialTesting.call(server, SocialTesting.ADA, "/group/listBroadcasts", "ownerType", "group",
                "ownerId", String.valueOf(club)).get("count").getAsInt());
    }
}
