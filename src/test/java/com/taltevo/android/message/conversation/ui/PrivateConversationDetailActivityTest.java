/*
 * ADA opens the one-to-one chat with BEN, turns on no-disturb from the chat's detail screen, then
 * receives a message while the chat is out of sight and clears the history. Mute is checked both
 * on the server and in the local MESSAGE_SNAPSHOT table. The missing notification is checked only
 * after UserMessageApp has recorded a notify decision.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.SwitchCompat;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.message.UserMessageApp;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat settings: a muted chat raises no notification; clearing empties it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateConversationDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void mute_thenClearTheHistory() throws Exception {
        server = SocialTesting.start();
        long ada = SocialTesting.uid(server, SocialTesting.ADA);
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        SocialTesting.logOn(SocialTesting.ADA);
        Router.open(RuntimeEnvironment.getApplication(), "zl://conversation/open?type=5&id=" + ben);
        AppStart.idle();
        // The controller is kept so that the chat can be paused and stopped once mute is on.
        ActivityController<ConversationActivity> opened = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity chat = opened.get();
        SocialTesting.send(server, SocialTesting.BEN, "user", ada, "hi ada");
        SocialTesting.waitForText(chat, "hi ada");

        shadowOf(chat).clickMenuItem(R.id.menu_conversation_member);
        Activity detail = AppStart.showNext();
        String rows = Screen.text(detail.getWindow().getDecorView());
        // Both rows are looked up by their labels anywhere in the screen's text.
        assertTrue(rows.contains("消息免打扰") && rows.contains("清空聊天记录"));
        ((SwitchCompat) detail.findViewById(R.id.switch_no_disturb)).performClick();
        // Waits for both sides: the server's muteFlag for BEN and the local snapshot row marked
        // is_mute.
        StandIn.waitFor(() -> muteFlag(ben) == 1 && muted(detail));
        opened.pause().stop();

        // the chat is out of sight, so only the mute keeps the message from notifying
        SocialTesting.send(server, SocialTesting.BEN, "user", ada, "still there?");
        // The private lastNotifyTime field is read through reflection.
        Field judged = UserMessageApp.class.getDeclaredField("lastNotifyTime");
        judged.setAccessible(true);
        // Waits until lastNotifyTime leaves 0, so the null check below cannot pass just because
        // the message has not yet been handled.
        StandIn.waitFor(() -> {
            try {
                return judged.getLong(TaltevoApp.getUserMessageApp()) != 0;
            } catch (IllegalAccessException e) {
                // Reflection failures surface as test failures instead of being swallowed.
                throw new AssertionError(e);
            }
        });
        NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the one that arriving messages use in UserMessageAppTest.
        assertNull(shadowOf(notifications).getNotification(1));

        detail.findViewById(R.id.layout_clear_conversation).performClick();
        // Confirms the dialog by its 清空聊天记录 button.
        SocialTesting.chooseInDialog("清空聊天记录");
        // rows counts the whole table. That is enough here because this test's messages are all in
        // this one chat.
        assertEquals(0, rows(detail));
    }

    private static boolean muted(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(CacheProvider.CacheUri.MESSAGE_SNAPSHOT,
                new String[]{"count(*)"}, "is_mute=1", null, null)) {
            // True only when exactly one snapshot row is muted. An empty cursor gives false.
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    private int muteFlag(long target) {
        // Asks the server, as ADA, for ADA's setting toward the user target.
        return SocialTesting.call(server, SocialTesting.ADA, "/user/getUserNotificationSetting",
                "targetType", "user", "targetId", String.valueOf(target)).get("muteFlag").getAsInt();
    }

    private static int rows(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                new String[]{"count(*)"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
