/*
 * Checks SessionFragment's long-press menus as BEN, whose inbox holds one server notice and one
 * chat message from ADA. Muting the "系统消息" row is checked twice: by the row's img_mute icon and by
 * the server's notification setting for MessagingEndpoints.SYSTEM_UID. Deleting the chat row is
 * checked only by its text vanishing while the notice row stays. row finds a list row by its text,
 * and longPress calls the list's long-click listener directly for it.
 */
package com.taltevo.android.message.session;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CoreEndpoints;
import standin.server.MessagingEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** The inbox's long-press menus: a notice session is muted on the server, a chat is deleted on the phone only. */
@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void noticeSessionIsMuted_chatIsDeletedLocally() throws Exception {
        server = SocialTesting.start();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        // The notice is put straight into the MessagingEndpoints part for BEN's account, so a
        // "系统消息" session exists before BEN logs on.
        server.part(MessagingEndpoints.class).notice(server.part(CoreEndpoints.class).account(ben), "公告", "office closed", null);
        SocialTesting.send(server, SocialTesting.ADA, "user", ben, "hi ben");
        SocialTesting.logOn(SocialTesting.BEN);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);

        longPress(inbox, "系统消息");
        SocialTesting.chooseInDialog("开启免打扰");
        StandIn.waitFor(() -> row(inbox, "系统消息").findViewById(R.id.img_mute).isShown());
        // A muteFlag of 1 read back from the server shows the mute was stored there, not only
        // drawn on screen.
        assertEquals(1, SocialTesting.call(server, SocialTesting.BEN, "/user/getUserNotificationSetting", "targetType", "user",
                "targetId", String.valueOf(MessagingEndpoints.SYSTEM_UID)).get("muteFlag").getAsInt());
        longPress(inbox, "系统消息");
        SocialTesting.chooseInDialog("关闭免打扰");
        // The same menu offers "关闭免打扰" once muted, and the icon must hide again.
        StandIn.waitFor(() -> !row(inbox, "系统消息").findViewById(R.id.img_mute).isShown());

        longPress(inbox, "hi ben");
        SocialTesting.chooseInDialog("删除");
        StandIn.waitFor(() -> SocialTesting.findText(inbox.getWindow().getDecorView(), "hi ben") == null);
        // The notice row must still be there after the chat is deleted.
        SocialTesting.waitForExact(inbox, "系统消息");
    }

    private static View row(Activity inbox, String text) {
        View row = SocialTesting.waitForText(inbox, text);
        // Climbs to the ListView's direct child. Only a ListView ends the climb here, so the cast
        // in longPress holds.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void longPress(Activity inbox, String text) {
        View row = row(inbox, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The listener is called directly with the row's position from getPositionForView and the
        // adapter's id at that position, instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }
}
