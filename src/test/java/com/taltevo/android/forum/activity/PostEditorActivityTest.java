/*
 * Tests the topic editor opened from the "发帖" item. The first test covers a full post: a picture
 * picked in the album and a tag chosen on the tag screen, then the stored topic is read back from
 * the server and found in the category list and in the forum info-flow tab. The other two tests
 * check the camera permission request and the refusal of empty or blank titles. Child screens
 * return their results through ShadowActivity, so the album never really runs. Sending waits until
 * TopicSendScopeCache holds the places the user may post to.
 */
package com.taltevo.android.forum.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.cache.TopicSendScopeCache;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.gallery.module.Image;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.ForumEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting topics with the post editors (zl://post/new). */
@RunWith(RobolectricTestRunner.class)
public class PostEditorActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void postTopicWithPictureAndTag_listedInItsCategory() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        // Creating a club for Ann adds a second place she may post to, and the wait below passes
        // only once the cache lists that club.
        SocialTesting.call(server, ForumTesting.ANN, "/group/create", "privateFlag", "0", "name", "Chess club");
        Activity editor = ForumTesting.item("发帖");
        // the places she may post to: her community's forum and her club's
        StandIn.waitFor(() -> TopicSendScopeCache.get(editor).stream().anyMatch(scope -> "Chess club".equals(scope.getName())));
        // Field 0 holds the title and field 1 holds the body.
        List<EditText> fields = ForumTesting.fields(editor);
        fields.get(0).setText("周末跳蚤市场");
        fields.get(1).setText("周六上午在花园，欢迎带上闲置");

        editor.findViewById(R.id.media_type_chooser).performClick();
        ForumTesting.chooseInDialog(editor.getString(R.string.picture_album));
        // The album pick is simulated: the captured intent must target ImageChooserActivity, then
        // a RESULT_OK carrying a "files" list with one Image is delivered back to the editor for
        // that request.
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(ImageChooserActivity.class.getName(), album.intent.getComponent().getClassName());
        ArrayList<Image> files = new ArrayList<>();
        files.add(new Image(ForumTesting.picture("market.png")));
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", files));

        editor.findViewById(R.id.tag_container).performClick();
        ShadowActivity.IntentForResult tags = shadow.getNextStartedActivityForResult();
        // The tag screen is really shown from the captured intent, searched and tapped, and
        // handBack then returns its result for that same request.
        Activity tagScreen = AppStart.show(tags.intent);
        ((EditText) tagScreen.findViewById(R.id.search_src_text)).setText("花园");
        ForumTesting.tapRow((ViewGroup) tagScreen.findViewById(R.id.recycler_view), "花园");
        SocialTesting.handBack(editor, tags, tagScreen);

        shadow.clickMenuItem(R.id.menu_forum_send);
        StandIn.waitFor(editor::isFinishing);
        JsonObject topic = ForumTesting.topic(server, "周末跳蚤市场");
        assertEquals("花园", topic.get("tag").getAsString());
        assertEquals(1001L, topic.get("visibleRegionId").getAsLong());
        assertTrue(topic.getAsJsonArray("attachments").get(0).getAsJsonObject().get("contentUri").getAsString().startsWith("cs://"));

        Activity list = ForumTesting.item("话题");
        SocialTesting.waitForText(list, "周末跳蚤市场");

        // the forum list: the info flow a forum tab (launchpad item POST_LIST) shows; the main
        // screen is not shown (see ForumTesting.logOn), so FragmentLaunch hosts the tab's fragment
        android.os.Bundle tab = new android.os.Bundle();
        tab.putBoolean("key_index", false);
        AppStart.forgetStarted();
        // FragmentLaunch starts a host activity whose intent names the fragment class under
        // "fragmentName"; showing that intent puts InfoFlowFragment on screen, where the new topic
        // must appear.
        com.taltevo.android.base.FragmentLaunch.launch(org.robolectric.RuntimeEnvironment.getApplication(),
                com.taltevo.android.vendor.main.fragment.InfoFlowFragment.class.getName(), tab);
        Intent flow = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.taltevo.android.vendor.main.fragment.InfoFlowFragment.class.getName(), flow.getStringExtra("fragmentName"));
        Activity forum = AppStart.show(flow);
        SocialTesting.waitForText(forum, "周末跳蚤市场");
        // not an admin of the forum: its scope stays as it is
        assertFalse(forum.findViewById(R.id.layout_scope_filter).isEnabled());
    }

    /** Without the camera permission, taking a picture asks for it first; the album still opens. */
    @Test
    public void cameraAsksForItsPermission_albumOpensAnyway() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        // With CAMERA denied, choosing the camera must request that permission, and the next
        // launch for a result must not be an image capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity editor = ForumTesting.item("发帖");
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.media_type_chooser).performClick();
        ForumTesting.chooseInDialog(editor.getString(R.string.picture_camera));
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadow.getNextStartedActivityForResult().intent.getAction()));
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        // Waits until the chooser accepts a tap again before opening it a second time, now for the
        // album, which opens whatever the camera permission is.
        Guards.waitForTap(editor.findViewById(R.id.media_type_chooser));
        editor.findViewById(R.id.media_type_chooser).performClick();
        ForumTesting.chooseInDialog(editor.getString(R.string.picture_album));
        assertEquals(ImageChooserActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** No title, or a title of spaces only: the editor says why and sends nothing. */
    @Test
    public void emptyOrBlankTitleIsRefused() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        Activity editor = ForumTesting.item("发帖");
        // the editor sends once the scopes the user may post to have come
        StandIn.waitFor(() -> !TopicSendScopeCache.get(editor).isEmpty());
        List<EditText> fields = ForumTesting.fields(editor);
        fields.get(1).setText("没有标题的内容");
        // Each case pairs a title with the text its dialog must show, so that three spaces are
        // refused apart from an empty title with a message of their own.
        String[][] cases = {{"", "请输入标题"}, {"   ", "该格式的标题被禁止"}};
        for (String[] c : cases) {
            // The loop taps send once per case, so each tap first waits until the send item takes
            // taps again.
            Guards.waitForTap(editor, R.id.menu_forum_send);
            fields.get(0).setText(c[0]);
            shadowOf(editor).clickMenuItem(R.id.menu_forum_send);
            // Runs the pending work so the refusal dialog is showing before its text is read;
            // dismissing it lets the next case find its own dialog.
            AppStart.idle();
            assertTrue(Screen.text(
                    Screen.dialog().getWindow().getDecorView()).contains(c[1]));
            Screen.dialog().dismiss();
        }
        // After both refusals the editor is still open, and no topic on the server contains the
        // body text.
        assertTrue(!editor.isFinishing() && server.part(ForumEndpoints.class).topics.values().stream()
                .noneMatch(t -> t.toString().contains("没有标题的内容")));
    }
}
