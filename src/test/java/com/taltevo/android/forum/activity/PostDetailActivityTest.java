package com.taltevo.android.forum.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.modual.report.ReportActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import standin.server.ForumEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A topic's detail page (zl://post/d): reading it, likes, favourites, reports, messages, deleting. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Pops the next launch recorded by the application shadow and returns the class name of its
     * target; each call consumes one launch.
     */
    private static String nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void neighbourReadsLikesFavouritesReportsAndMessagesTheAuthor() throws Exception {
        server = ForumTesting.start();
        // The returned topic id is used later both for server lookups and to build the deep link
        // that reopens the page.
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "电梯维修通知", "content", "明天上午九点到十一点停梯");
        // Bob reads Ann's topic, so the message button checked below must open a chat with Ann.
        ForumTesting.logOn(server, ForumTesting.BOB);
        SocialTesting.clickRow(ForumTesting.item("话题"), "电梯维修通知");
        Activity detail = SocialTesting.showNext(PostDetailActivity.class);
        SocialTesting.waitForText(detail, "明天上午九点到十一点停梯");
        SocialTesting.waitForText(detail, "Ann");
        TextView views = (TextView) detail.findViewById(R.id.tv_post_browse);
        // The browse count shows 1 after this first read; the deep-link reopening at the end of
        // the test must raise it to 2.
        StandIn.waitFor(() -> "1".equals(views.getText().toString()));
        // the comment bar without the record panel (取消, 发送) until a recording
        assertFalse(Screen.text(detail.getWindow().getDecorView()).contains("发送"));

        TextView like = (TextView) detail.findViewById(R.id.tv_post_like);
        like.performClick();
        Set<Long> likes = server.part(ForumEndpoints.class).likes(id);
        // The first tap adds Bob to the topic's like set on the server, selects the button and
        // shows a count of 1; the lambda rechecks all three on every poll.
        StandIn.waitFor(() -> likes.size() == 1 && like.isSelected() && "1".equals(like.getText().toString()));
        // Waits until the like button accepts a tap again, because the second click must remove
        // the like and deselect the button.
        Guards.waitForTap(like);
        like.performClick();
        StandIn.waitFor(() -> likes.isEmpty() && !like.isSelected());

        shadowOf(detail).clickMenuItem(R.id.menu_more);
        // The overflow dialog offers menu_favorite while the topic is not a favourite, and
        // menu_cancel_favorite once it is, as the second round below relies on.
        ForumTesting.chooseInDialog(detail.getString(R.string.menu_favorite));
        StandIn.waitFor(() -> server.part(ForumEndpoints.class).favourites(id).size() == 1);
        Guards.waitForTap(detail, R.id.menu_more);
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        ForumTesting.chooseInDialog(detail.getString(R.string.menu_cancel_favorite));
        StandIn.waitFor(() -> server.part(ForumEndpoints.class).favourites(id).isEmpty());

        AppStart.forgetStarted();
        Guards.waitForTap(detail, R.id.menu_more);
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        ForumTesting.chooseInDialog(detail.getString(R.string.menu_report));
        assertEquals(ReportActivity.class.getName(), nextScreen());
        detail.findViewById(R.id.tv_post_private_msg).performClick();
        // The private-message button starts ConversationActivity, and its config travels as JSON
        // under KEY_CONFIG.
        android.content.Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        long ann = server.part(standin.server.CoreEndpoints.class).account(ForumTesting.ANN).id;
        com.taltevo.android.message.conversation.ConversationConfig config =
                com.taltevo.android.message.conversation.ConversationConfig.fromJson(chat.getStringExtra(ConversationActivity.KEY_CONFIG));
        // Asking the decoded session for the peer of Bob's member id must give Ann's id, which
        // shows the chat is opened with the topic's author.
        assertEquals(Long.valueOf(ann), config.messageSession.getSessionPeerMemberId(
                server.part(standin.server.CoreEndpoints.class).account(ForumTesting.BOB).id));
        // read once more
        TextView again = (TextView) SocialTesting.open("zl://post/d?forumId=1&topicId=" + id).findViewById(R.id.tv_post_browse);
        // Each opening counts as one read, so the same topic opened again shows 2.
        StandIn.waitFor(() -> "2".equals(again.getText().toString()));
    }

    /** A topic its author deleted meanwhile: the page shows the "no longer exists" view, no comments, no retry. */
    @Test
    public void deletedTopicShowsTheInvalidView() throws Exception {
        server = ForumTesting.start();
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "临时通知", "content", "稍后删除");
        // Ann deletes the topic through the server before Bob opens it, so the page's first load
        // already finds it gone.
        SocialTesting.call(server, ForumTesting.ANN, "/forum/deleteTopic", "forumId", "1", "topicId", String.valueOf(id));
        ForumTesting.logOn(server, ForumTesting.BOB);
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        StandIn.waitFor(() -> detail.findViewById(R.id.layout_warning).isShown());
        // With the warning view shown, the comment area stays hidden and the deleted body text
        // appears nowhere in the window.
        assertFalse(detail.findViewById(R.id.layout_msg).isShown());
        assertEquals(null, SocialTesting.findText(detail.getWindow().getDecorView(), "稍后删除"));
    }

    @Test
    public void authorDeletesOwnTopic() throws Exception {
        server = ForumTesting.start();
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "旧沙发转让", "content", "已售出");
        ForumTesting.logOn(server, ForumTesting.ANN);
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        SocialTesting.waitForText(detail, "已售出");

        // The delete button asks for confirmation first; the positive button confirms it, after
        // which the page closes and the server's topic map no longer holds the id.
        detail.findViewById(R.id.tv_post_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(detail::isFinishing);
        assertFalse(server.part(ForumEndpoints.class).topics.containsKey(id));
    }
}
