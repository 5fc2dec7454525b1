/*
 * Feeds messages to the test server as the ADA and CAI accounts while BEN is logged on, and checks
 * the outcome in three places: CONVERSATION_MESSAGE rows, the notification with id 1 and
 * UserMessageApp's unread count. Messages come in through SocialTesting.send or directly through
 * MessagingEndpoints.deliver. Intake is asynchronous, so every check waits with StandIn.waitFor
 * first. Each test assigns server, and the @After method stops it.
 */
package com.taltevo.android.message;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.server.MessagingEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** How arriving messages are fetched, filtered, counted and notified. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageAppTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void openChatsMessagesAreRead_anotherChatsMessageNotifiesAndOpensIt() throws Exception {
        server = SocialTesting.start();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        SocialTesting.logOn(SocialTesting.BEN);
        // Type 5 with a user id opens BEN's one-to-one chat with ADA, so ADA's message arrives in
        // the chat on screen.
        Activity chat = SocialTesting.open("zl://conversation/open?type=5&id=" + SocialTesting.uid(server, SocialTesting.ADA));
        SocialTesting.send(server, SocialTesting.ADA, "user", ben, "hi ben");
        SocialTesting.waitForText(chat, "hi ben");
        // CAI's message belongs to a chat that is not open.
        SocialTesting.send(server, SocialTesting.CAI, "user", ben, "lunch?");

        NotificationManager manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.waitFor(() -> shadowOf(manager).getNotification(1) != null);
        // The count is 1, not 2, because ADA's message in the open chat is not counted as unread.
        assertEquals(1, TaltevoApp.getUserMessageApp().getUnreadCount());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("lunch?", shadowOf(notification).getContentText().toString());
        // Starting the notification's content intent must lead to a screen that shows CAI's
        // message.
        SocialTesting.waitForText(AppStart.show(shadowOf(notification.contentIntent).getSavedIntent()), "lunch?");
    }

    @Test
    public void moreThanAPageWaiting_allArriveOnce() throws Exception {
        server = SocialTesting.start();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        // All 55 messages are waiting on the server before BEN logs on, which is more than one
        // page per the test name.
        for (int i = 1; i <= 55; i++) {
            SocialTesting.send(server, SocialTesting.ADA, "user", ben, "note " + i);
        }
        SocialTesting.logOn(SocialTesting.BEN);
        // note 55 is the last one sent, and its pattern does not match notes 1 to 54.
        StandIn.waitFor(() -> rows("note 55") == 1);
        AppStart.idle();
        // "note " is a prefix of every note, so the count is 55 only if each message is stored
        // exactly once.
        assertEquals(55, rows("note "));
        assertEquals(55, TaltevoApp.getUserMessageApp().getUnreadCount());
    }

    @Test
    public void groupMessageNotIncludingOrExcludingTheUser_isDropped() throws Exception {
        server = SocialTesting.start();
        // The group's id is read from the create response.
        long group = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "1", "name", "Team").get("id").getAsLong();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        long cai = SocialTesting.uid(server, SocialTesting.CAI);
        SocialTesting.call(server, SocialTesting.ADA, "/group/inviteToJoin", "groupId", String.valueOf(group),
                "userIds[0]", String.valueOf(ben), "userIds[1]", String.valueOf(cai));
        SocialTesting.logOn(SocialTesting.BEN);
        // Only CAI is included, so BEN is not a recipient.
        groupText(group, "for cai", "include", "[" + cai + "]");
        // BEN is excluded explicitly.
        groupText(group, "not for ben", "exclude", "[" + ben + "]");
        groupText(group, "for ben too", "include", "[" + ben + "," + cai + "]");
        // Waits for the message sent last, then expects no rows for the two sent before it.
        StandIn.waitFor(() -> rows("for ben too") == 1);
        assertEquals(0, rows("for cai") + rows("not for ben"));
    }

    /**
     * Builds a MessageDTO from key/value pairs with one group channel. Its meta map has a single
     * include or exclude key whose value is a bracketed list of uids, and it is delivered as sent
     * by ADA.
     */
    private void groupText(long group, String text, String metaKey, String uids) throws Exception {
        server.part(MessagingEndpoints.class).deliver(server.make(MessageDTO.class,
                "channels", Collections.singletonList(new MessageChannel("group", String.valueOf(group))),
                "senderUid", SocialTesting.uid(server, SocialTesting.ADA), "bodyType", "text", "body", text,
                "meta", Collections.singletonMap(metaKey, uids)));
    }

    /**
     * Counts rows whose json has a body starting with text. The text goes into the LIKE pattern as
     * is, so % or _ in it would act as wildcards.
     */
    private static int rows(String text) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                new String[]{"count(*)"}, "json LIKE ?", new String[]{"%\"body\":\"" + text + "%"}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
