/*
 * Covers one-to-one and group chat from the sender's and the receiver's side: sending text,
 * picture and voice, unread counts, the failed-send mark and resend, and the draft kept on back.
 * Checks read CONVERSATION_MESSAGE through the content provider, call the test server through
 * SocialTesting, or inspect the view tree. The h1200dp qualifier gives a tall screen, so the
 * asserted rows and views can all be laid out at once.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.message.conversation.view.MsgImageView;
import com.taltevo.android.message.conversation.widget.ConversationInputView;
import com.taltevo.android.message.session.SessionFragment;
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
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat: what one user sends reaches the other's inbox and conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ConversationActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void textPictureAndVoice_reachThePeerWithAnUnreadCount() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        // The route only starts the chat. Building the activity from that intent keeps its
        // controller, so the test can pause, stop and destroy it before switching users.
        Router.open(RuntimeEnvironment.getApplication(), "zl://conversation/open?type=5&id=" + SocialTesting.uid(server, SocialTesting.BEN));
        AppStart.idle();
        ActivityController<ConversationActivity> opened = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity chat = opened.get();

        EditText input = (EditText) chat.findViewById(R.id.et_forum_input_content);
        // The text is long enough to wrap, which the padding check below relies on.
        input.setText("hello ben, shall we meet at the north gate at nine tomorrow and walk to the fair together?");
        // The send action on the input sends the message.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);

        File picture = new File(chat.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40x30 PNG is enough to stand as a picture message.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.conversation_ll_album).performClick();
        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(new Image(picture.getPath()));
        // Answers the album picker the click started with a "files" list holding the one Image.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("files", chosen));

        File voice = new File(chat.getCacheDir(), "voice.aac");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[512]);
        }
        // The 3 passed here is what the peer later sees as 3".
        SocialTesting.find(chat, ConversationInputView.class).sendRecord(voice.getPath(), 3);
        // State 3 counts as sent here: text, picture and voice make 3.
        StandIn.waitFor(() -> sentCount(chat) == 3);
        // my own long message wholly shown: none of it under its row's left padding
        View own = SocialTesting.waitForText(chat, "hello ben");
        // Climbs to the list row, the ancestor whose parent is the ListView.
        View row = own;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        own.getLocationInWindow(at);
        // The text's left edge in the window must not lie left of the row's left edge plus its
        // left padding.
        assertTrue(at[0] >= row.getLeft() + row.getPaddingLeft());
        opened.pause().stop().destroy();

        SocialTesting.logOn(SocialTesting.BEN);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        // The inbox must show 3, one per message sent.
        SocialTesting.waitForExact(inbox, "3");
        ListView sessions = (ListView) inbox.findViewById(R.id.fragment_main_note_listview);
        // Opens the chat through the inbox row at position 1.
        sessions.performItemClick(sessions.getChildAt(1), 1, 0);
        Activity conversation = AppStart.showNext();
        SocialTesting.waitForText(conversation, "hello ben");
        // The voice message's length label.
        SocialTesting.waitForExact(conversation, "3\"");
        assertNotNull(SocialTesting.find(conversation, MsgImageView.class));
        // the messages above the input bar; no record panel (取消, 发送) until a recording
        assertTrue(Screen.top(conversation.findViewById(R.id.conversation_family_list_view))
                < Screen.top(SocialTesting.find(conversation, ConversationInputView.class)));
        // Searches the whole window's text, so the record panel's 发送 must not be anywhere on
        // screen.
        assertFalse(Screen.text(conversation.getWindow().getDecorView()).contains("发送"));

        // A message that arrives while the chat is open must appear without reopening it.
        SocialTesting.send(server, SocialTesting.ADA, "user", SocialTesting.uid(server, SocialTesting.BEN), "are you there");
        SocialTesting.waitForText(conversation, "are you there");
    }

    @Test
    public void messageRefusedByTheServer_isMarked_andResentFromTheMark() throws Exception {
        server = SocialTesting.start();
        long group = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "1", "name", "Team").get("id").getAsLong();
        String ben = String.valueOf(SocialTesting.uid(server, SocialTesting.BEN));
        SocialTesting.call(server, SocialTesting.ADA, "/group/inviteToJoin", "groupId", String.valueOf(group),
                "userIds[0]", ben, "userIds[1]", String.valueOf(SocialTesting.uid(server, SocialTesting.CAI)));
        SocialTesting.logOn(SocialTesting.BEN);
        // Type 2 opens the group chat.
        Activity chat = SocialTesting.open("zl://conversation/open?type=2&id=" + group);
        // BEN is removed after the chat is open, so the next send is refused by the server.
        SocialTesting.call(server, SocialTesting.ADA, "/group/revokeMember", "groupId", String.valueOf(group), "userId", ben);

        EditText input = (EditText) chat.findViewById(R.id.et_forum_input_content);
        input.setText("still here?");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The send-status mark must exist and be visible.
        StandIn.waitFor(() -> chat.findViewById(R.id.message_item_user_sendstatus) != null
                && chat.findViewById(R.id.message_item_user_sendstatus).isShown());
        // BEN is back in the group before the resend, so the resend is accepted.
        SocialTesting.call(server, SocialTesting.ADA, "/group/inviteToJoin", "groupId", String.valueOf(group), "userIds[0]", ben);
        chat.findViewById(R.id.message_item_user_sendstatus).performClick();
        SocialTesting.chooseInDialog("确定");
        // The resent text must reach CAI on the server.
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.CAI, "/user/fetchPastToRecentMessages")
                .toString().contains("still here?"));
        // Exactly one sent row, so the resend reused the failed message instead of adding another.
        StandIn.waitFor(() -> sentCount(chat) == 1);
    }

    @Test
    public void backKey_keepsTheTypedDraft() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        String url = "zl://conversation/open?type=5&id=" + SocialTesting.uid(server, SocialTesting.BEN);
        Activity chat = SocialTesting.open(url);
        ((EditText) chat.findViewById(R.id.et_forum_input_content)).setText("see you at nine");
        // A single back key press must finish the chat.
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        Activity again = SocialTesting.open(url);
        // Reopening the same chat must show the typed text again.
        assertEquals("see you at nine", ((EditText) again.findViewById(R.id.et_forum_input_content)).getText().toString());
    }

    /**
     * Counts state 3 rows across the whole table, not just one conversation.
     */
    private static int sentCount(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                new String[]{"count(*)"}, "state=3", null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
