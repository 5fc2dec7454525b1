package com.taltevo.android.editor.post;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.CoreEndpoints;
import standin.server.ForumEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post editors of the category posts (their launchpad items, POST_NEW): used and rental
 * (1007), free stuff (1008), lost and found (1009), bulletin (1003) and an organisation task
 * (repairs, 1004); then the creator closes the used-and-rental deal in its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class PostEditorsTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject post(long category, String title, String text) {
        // the bulletin editor has no launchpad item
        Activity editor = category == 1003 ? SocialTesting.open("zl://post/new?forumId=1&contentCategory=1003&displayName=" + "发帖")
                : ForumTesting.item(category == 1007 ? "二手租售" : category == 1008 ? "免费赠送" : category == 1009 ? "失物招领" : "报修");
        List<EditText> fields = ForumTesting.fields(editor);
        fields.get(0).setText(title);
        fields.get(1).setText(text);
        chooseScope(editor, category == 1003, category == 1009);
        shadowOf(editor).clickMenuItem(R.id.menu_forum_send);
        StandIn.waitFor(editor::isFinishing);
        // the bulletin and task editors put a label before the title ("公告 | ...", "报修...")
        for (JsonObject t : server.part(ForumEndpoints.class).topics.values()) {
            if (t.get("subject").getAsString().endsWith(title)) {
                return t;
            }
        }
        throw new AssertionError("not posted: " + title);
    }

    /**
     * Sends the post to Garden Court, picked (or its group of parks ticked) in the scope screen a
     * finger on the editor's "send to" row opens.
     */
    private void chooseScope(Activity editor, boolean bulletin, boolean group) {
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // the screens started before the tap
        }
        SocialTesting.tapOn(editor, editor.findViewById(R.id.editer_sub_menu_content));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the scope row opens nothing", started);
        Activity scopes = AppStart.show(started.intent);
        String community = server.part(CoreEndpoints.class).communities().get(1001L).get("name").getAsString();
        SocialTesting.tapOn(scopes, SocialTesting.waitForExact(scopes, group ? scopes.getString(R.string.park_group) : community));
        if (!bulletin) {
            shadowOf(scopes).clickMenuItem(R.id.menu_confirm);
        }
        SocialTesting.handBack(editor, started, scopes);
        SocialTesting.waitForText(editor, community);
    }

    @Test
    public void categoryPostsAndTheCreatorClosesADeal() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);

        JsonObject used = post(1007, "八成新婴儿车", "两百元");
        assertEquals(28L, used.get("embeddedAppId").getAsLong());
        assertEquals(1007L, used.get("contentCategory").getAsLong());
        // the scope picked in the scope screen went with it
        assertEquals("[1001]", used.get("visibleRegionIds").toString());
        JsonObject lost = post(1009, "捡到钥匙一串", "在东门保安亭");
        assertEquals(30L, lost.get("embeddedAppId").getAsLong());
        assertEquals("[1001]", lost.get("visibleRegionIds").toString());
        assertEquals(29L, post(1008, "免费送旧书", "自取").get("embeddedAppId").getAsLong());
        assertEquals(1003L, post(1003, "停水通知", "周三全天停水").get("contentCategory").getAsLong());
        JsonObject task = post(1004, "厨房水龙头漏水", "请尽快上门");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.forum_editor_tag_repairs) + "厨房水龙头漏水",
                task.get("subject").getAsString());
        assertEquals(27L, task.get("embeddedAppId").getAsLong());

        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + used.get("id").getAsLong());
        TextView onOff = (TextView) SocialTesting.waitForExact(detail, detail.getString(R.string.deal_close));
        onOff.performClick();
        SocialTesting.waitForExact(detail, detail.getString(R.string.deal_reopen));
        assertEquals("2", server.gson().fromJson(used.get("embeddedJson").getAsString(), JsonObject.class).get("status").getAsString());

        // an open lost-and-found item: its creator's button closes it, then offers to reopen it
        Activity found = SocialTesting.open("zl://post/d?forumId=1&topicId=" + lost.get("id").getAsLong());
        SocialTesting.waitForExact(found, found.getString(R.string.deal_close)).performClick();
        SocialTesting.waitForExact(found, found.getString(R.string.deal_reopen));
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
    }
}
