package com.taltevo.android.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.ForumEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments under a topic: text, picture, voice, a reply, deleting one's own, resending a failed one. */
@RunWith(RobolectricTestRunner.class)
public class CommentPresentTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private List<JsonObject> comments(long topic) {
        // Keyed topic- plus the id. Example: after the first reply the size is 2, index 0 is the
        // reply and index 1 is Bob's comment.
        return server.part(ForumEndpoints.class).comments.get("topic-" + topic);
    }

    /** Ann's post 周末拼车 with Bob's comment 我也去; Ann logs on. */
    private long annsPostWithBobsComment() throws Exception {
        server = ForumTesting.start();
        // post returns the topic id, which Bob's comment then names through the ownerToken topic-
        // plus id.
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "周末拼车", "content", "周六去机场，有同路的吗");
        SocialTesting.response(server, ForumTesting.BOB, "/comment/addComment", "ownerToken", "topic-" + id,
                "content", "我也去", "contentType", "text");
        ForumTesting.logOn(server, ForumTesting.ANN);
        return id;
    }

    private static void send(Activity detail, String text) {
        EditText input = (EditText) detail.findViewById(R.id.et_forum_input_content);
        input.setText(text);
        // Sending goes through the editor action, not a button, and an empty text is sent too, as
        // after attaching a picture.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppStart.idle();
    }

    @Test
    public void commentWithTextPictureAndVoice_replyDeleteAndResend() throws Exception {
        long id = annsPostWithBobsComment();
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        RecyclerView list = SocialTesting.find(detail, RecyclerView.class);

        // A reply: tapping Bob's comment, then writing.
        ForumTesting.tapRow(list, "我也去");
        // Sent after tapping Bob's row, so the new comment's parentCommentId must be Bob's comment
        // id.
        send(detail, "好的，一起");
        StandIn.waitFor(() -> comments(id).size() == 2);
        JsonObject reply = comments(id).get(0);
        assertTrue(reply.get("content").getAsString().endsWith("好的，一起"));
        assertEquals(comments(id).get(1).get("id").getAsLong(), reply.get("parentCommentId").getAsLong());

        // A picture from the album.
        ForumInputView input = SocialTesting.find(detail, ForumInputView.class);
        input.mConversationAttachView.findViewById(R.id.conversation_ll_album).performClick();
        ShadowActivity shadow = shadowOf(detail);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        ArrayList<Image> files = new ArrayList<>();
        files.add(new Image(ForumTesting.picture("car.png")));
        // The picker's result carries one Image in the files list, and the following empty send
        // posts it as an image attachment.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", files));
        send(detail, "");
        StandIn.waitFor(() -> comments(id).size() == 3);
        assertEquals("image", comments(id).get(0).getAsJsonArray("attachments").get(0).getAsJsonObject().get("contentType").getAsString());

        // A voice clip: record (the microphone leaves the clip in the file), then send it.
        input.mBtnRecord.performClick();
        // The first tap starts recording and the second stops it once Guards sees a clip. The test
        // then writes the bytes itself to the path the button reports before tapping send.
        Guards.waitForClip(input.mBtnRecord);
        input.mBtnRecord.performClick();
        try (FileOutputStream clip = new FileOutputStream(input.mBtnRecord.getAudioPath())) {
            clip.write(new byte[]{0, 0, 0, 24, 102, 116, 121, 112});
        }
        detail.findViewById(R.id.btn_record_send).performClick();
        StandIn.waitFor(() -> comments(id).size() == 4);
        assertEquals("audio", comments(id).get(0).getAsJsonArray("attachments").get(0).getAsJsonObject().get("contentType").getAsString());

        // Sent while offline: it fails, and is resent once back online.
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored for the resend.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(detail, "到了告诉我");
        // The failed send shows send_failed on screen, and the server list stays at 4.
        SocialTesting.waitForText(detail, detail.getString(R.string.send_failed));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ForumTesting.tapRow(list, "到了告诉我");
        ForumTesting.chooseInDialog(detail.getString(R.string.context_menu_resend));
        StandIn.waitFor(() -> comments(id).size() == 5);

        // Deleting one's own comment.
        Guards.waitForTap(SocialTesting.waitForExact(detail, "到了告诉我"));
        ForumTesting.tapRow(list, "到了告诉我");
        ForumTesting.chooseInDialog(detail.getString(R.string.delete_comment));
        StandIn.waitFor(() -> comments(id).size() == 4);
        // After the delete, the newest comment is the voice clip with attachments, so the deleted
        // one was the resent text.
        assertTrue(comments(id).get(0).getAsJsonArray("attachments") != null);
    }

    @Test
    public void aReplyThatFailed_isResentAsTheSameReply() throws Exception {
        long id = annsPostWithBobsComment();
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        RecyclerView list = SocialTesting.find(detail, RecyclerView.class);

        // A reply to Bob sent while offline fails; back online it is resent.
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Bob's row is tapped before going offline, so the failing send is a reply.
        ForumTesting.tapRow(list, "我也去");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(detail, "几点出发");
        SocialTesting.waitForText(detail, detail.getString(R.string.send_failed));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The failed row is found by its text and tapped once Guards allows it.
        TextView failed = (TextView) SocialTesting.waitForText(detail, "几点出发");
        Guards.waitForTap(failed);
        ForumTesting.tapRow(list, failed.getText().toString());
        ForumTesting.chooseInDialog(detail.getString(R.string.context_menu_resend));
        StandIn.waitFor(() -> comments(id).size() == 2);
        // After the resend, the newest comment's parent is still Bob's comment.
        assertEquals(comments(id).get(1).get("id").getAsLong(), comments(id).get(0).get("parentCommentId").getAsLong());
    }
}
