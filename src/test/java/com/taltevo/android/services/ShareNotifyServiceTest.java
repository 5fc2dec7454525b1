/*
 * Checks that sharing a forum post from its detail screen makes the share-notify service report
 * the share to the server. Bob posts a topic, and Ann opens it by route. Once the page has fetched
 * the topic, a success share event goes on the default event bus and the service runs. The
 * server's first recorded share must then carry the share type, the post id as JSON and Ann's user
 * id.
 */
package com.taltevo.android.services;

import com.google.gson.JsonObject;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.dialog.model.ShareEvent;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareNotifyServiceTest {

    private StandInServer server;

    @After
    public void stop() {
        // Stops the server the test started.
        server.stop();
    }

    /** A post shared from its page (the share screen reports success) is told to the server. */
    @Test
    public void sharedPostNotified() throws Exception {
        server = ForumTesting.start();
        // Bob creates the topic in his account's first scene, passing that scene's token.
        SocialTesting.response(server, ForumTesting.BOB, "/ui/forum/newTopicByScene", "sceneToken",
                server.part(CoreEndpoints.class).account(ForumTesting.BOB).scenes.get(0).getSceneToken(),
                "subject", "Lost cat", "content", "Grey, near Block A");
        JsonObject topic = ForumTesting.topic(server, "Lost cat");
        ForumTesting.logOn(server, ForumTesting.ANN);
        Router.open(RuntimeEnvironment.getApplication(), "zl://post/d?forumId=" + topic.get("forumId").getAsLong()
                + "&topicId=" + topic.get("id").getAsLong());
        assertTrue(AppStart.showNext() instanceof PostDetailActivity);
        // Waits until the server log shows a successful topic fetch, so the screen holds the post
        // it will report.
        StandIn.waitFor(() -> server.logLines().stream().anyMatch(l -> l.startsWith("POST /forum/getTopic -> 200")));
        AppStart.idle();

        // The event with 0 stands for the share screen's success report, as the test's comment
        // states.
        EventBus.getDefault().post(new ShareEvent(0));
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.share_notify");

        Map<String, String> share = server.part(CoreEndpoints.class).shares.get(0);
        assertEquals("1", share.get("shareType"));
        // For a topic with id 42, the expected shareData is {"postId":42}.
        assertEquals("{\"postId\":" + topic.get("id").getAsLong() + "}", share.get("shareData"));
        // The uid is that of Ann, who shared the post, not of Bob, who wrote it.
        assertEquals(String.valueOf(server.part(CoreEndpoints.class).account(ForumTesting.ANN).id), share.get("uid"));
    }
}
