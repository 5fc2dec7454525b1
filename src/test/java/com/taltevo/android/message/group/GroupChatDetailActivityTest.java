/*
 * Works through group chat screens against the test server. One test creates a group from picked
 * contacts and then chats, renames, sets a nickname, mutes and dissolves it. One test has the
 * creator change the avatar and a member leave. One test adds and removes members from the members
 * screen. Actions go through views and faked activity results, and outcomes are read back from
 * GroupEndpoints or the group API. StandIn.runService with a sync action makes the app refresh its
 * local data before a list is checked.
 */
package com.taltevo.android.message.group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.group.fragment.PrivateGroupListFragment;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.message.conversation.widget.ConversationInputView;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group chat made from picked contacts: the members get its messages; unnamed it is shown by its members' names (QR, 群聊); it is renamed, muted, shown by members, and dissolved. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatDetailActivityTest {

    /**
     * The local action that makes the app sync a group's members. It runs before each check of the
     * members list.
     */
    private static final String SYNC_MEMBERS = "com.taltevo.android.kaitai.cshidai.localaction.sync_group_members";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void createFromContacts_chat_rename_dissolve() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        // The new-message menu starts the contact picker for a result.
        shadowOf(inbox).clickMenuItem(R.id.menu_option_msg_new);
        List<Contact> picked = new ArrayList<>();
        for (String phone : new String[]{SocialTesting.BEN, SocialTesting.CAI}) {
            Contact contact = new Contact();
            contact.setUserId(SocialTesting.uid(server, phone));
            picked.add(contact);
        }
        // The picked contacts come back as a JSON list under key_contact_choose_list. Only userId
        // is set on each.
        shadowOf(inbox).receiveResult(shadowOf(inbox).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("key_contact_choose_list", GsonHelper.toJson(picked)));

        Activity chat = SocialTesting.showNext(ConversationActivity.class);
        StandIn.waitFor(() -> SocialTesting.find(chat, ConversationInputView.class) != null);
        EditText input = (EditText) chat.findViewById(R.id.et_forum_input_content);
        input.setText("hello team");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Delivery is confirmed on the server through CAI's fetched messages.
        StandIn.waitFor(() -> received(SocialTesting.CAI, "hello team"));

        shadowOf(chat).clickMenuItem(R.id.menu_conversation_member);
        Activity detail = AppStart.showNext();
        // 0 if the extra is missing.
        long groupId = detail.getIntent().getLongExtra("groupId", 0);
        // named by nobody, the group goes by its members' names: on its QR code screen and in 群聊
        String names = "Ada Admin、Ben Baker、Cai Chen";
        // Waits until text containing 人 is on screen before using the detail screen.
        SocialTesting.waitForText(detail, "人");
        detail.findViewById(R.id.layout_qrcode).performClick();
        Activity qr = SocialTesting.showNext(GroupChatQrCodeActivity.class);
        SocialTesting.waitForExact(qr, names);
        // The QR image is set asynchronously.
        StandIn.waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        assertTrue(Screen.top(qr.findViewById(R.id.toolbar)) < Screen.top(qr.findViewById(R.id.iv_qrcode)));
        Activity groups = SocialTesting.showFragment(PrivateGroupListFragment.class);
        // Runs the data sync so the private group list shows the new group.
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.data_sync");
        SocialTesting.waitForExact(groups, names);
        detail.findViewById(R.id.iv_change_name).performClick();
        // Answers the name editor with the new name in the "result" extra.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "Weekend Hikers"));
        // The rename is checked on the server.
        StandIn.waitFor(() -> name(groupId).equals("Weekend Hikers"));
        SocialTesting.waitForText(detail, "人");
        String rows = Screen.text(detail.getWindow().getDecorView());
        // Each label is its own failure message, so a missing row is named.
        for (String label : new String[]{"群成员", "群聊名称", "群二维码", "我在本群的昵称", "消息免打扰", "清空聊天记录", "解散群聊"}) {
            assertTrue(label, rows.contains(label));
        }

        detail.findViewById(R.id.layout_member_nickname).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "Captain Ada"));
        StandIn.waitFor(() -> {
            JsonObject group = group(groupId);
            // The nickname must come back as memberNickName from /group/get, which ADA calls.
            return group.has("memberNickName") && "Captain Ada".equals(group.get("memberNickName").getAsString());
        });
        detail.findViewById(R.id.checkbox_open_msg).performClick();
        // The checkbox must set the server's muteFlag for the group to 1.
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.ADA, "/user/getUserNotificationSetting",
                "targetType", "group", "targetId", String.valueOf(groupId)).get("muteFlag").getAsInt() == 1);

        detail.findViewById(R.id.btn_dissolve).performClick();
        SocialTesting.chooseInDialog("确定");
        // name returns null once the server no longer knows the group.
        StandIn.waitFor(() -> name(groupId) == null);
    }

    @Test
    public void creatorChangesTheAvatar_memberLeaves() throws Exception {
        server = SocialTesting.start();
        long groupId = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "1", "name", "Lunch").get("id").getAsLong();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        SocialTesting.call(server, SocialTesting.ADA, "/group/inviteToJoin", "groupId", String.valueOf(groupId), "userIds[0]", String.valueOf(ben));
        SocialTesting.logOn(SocialTesting.ADA);
        // Storage permissions are granted before the detail screen opens, since the avatar is
        // picked from the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity detail = detail(groupId);
        SocialTesting.waitForText(detail, "Lunch");
        detail.findViewById(R.id.iv_groupchat_avatar).performClick();
        SocialTesting.chooseInDialog("从相册选择");
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        // Writes a PNG to the out-path the picker intent names, doing the picker's part.
        try (FileOutputStream out = new FileOutputStream(picker.intent.getStringExtra("out-path"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data, so the app must read the picture from out-path.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> group(groupId).has("avatarUrl"));
        // Changing the avatar must leave the name as it was.
        assertEquals("Lunch", name(groupId));

        SocialTesting.logOn(SocialTesting.BEN);
        Activity mine = detail(groupId);
        SocialTesting.waitForText(mine, "Lunch");
        mine.findViewById(R.id.btn_delete_and_exit).performClick();
        SocialTesting.chooseInDialog("确定");
        // Leaving must return to MainActivity, which is checked through the next started intent.
        StandIn.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(memberIds(groupId).contains(ben));
    }

    @Test
    public void members_listed_added_removed() throws Exception {
        server = SocialTesting.start();
        long groupId = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "1", "name", "Lunch").get("id").getAsLong();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        long cai = SocialTesting.uid(server, SocialTesting.CAI);
        SocialTesting.call(server, SocialTesting.ADA, "/group/inviteToJoin", "groupId", String.valueOf(groupId), "userIds[0]", String.valueOf(ben));
        SocialTesting.logOn(SocialTesting.ADA);
        Activity detail = detail(groupId);
        detail.findViewById(R.id.layout_groupchat_members).performClick();
        Activity members = AppStart.showNext();
        // The list shows members only after a sync.
        StandIn.runService(SYNC_MEMBERS);
        SocialTesting.waitForText(members, "Ben Baker");

        members.findViewById(R.id.layout_add).performClick();
        AppStart.idle();
        Contact contact = new Contact();
        contact.setUserId(cai);
        // Answers the contact picker with CAI alone.
        shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("key_contact_choose_list", GsonHelper.toJson(java.util.Collections.singletonList(contact))));
        StandIn.waitFor(() -> memberIds(groupId).contains(cai));
        // Syncs again so the added member shows in the list.
        StandIn.runService(SYNC_MEMBERS);
        SocialTesting.waitForText(members, "Cai Chen");

        members.findViewById(R.id.layout_delete).performClick();
        AppStart.idle();
        ShadowActivity.IntentForResult started = shadowOf(members).getNextStartedActivityForResult();
        // The delete screen is shown from the intent members started, so its result can be handed
        // back below.
        Activity delete = AppStart.show(started.intent);
        StandIn.runService(SYNC_MEMBERS);
        SocialTesting.clickRow(delete, "Ben Baker");
        shadowOf(delete).clickMenuItem(R.id.menu_delete);
        SocialTesting.chooseInDialog("确定");
        // Passes the delete screen's result back to the members screen.
        SocialTesting.handBack(members, started, delete);
        // Removal is checked on the server before the list is synced.
        assertFalse(memberIds(groupId).contains(ben));
        StandIn.runService(SYNC_MEMBERS);
        StandIn.waitFor(() -> SocialTesting.findText(members.getWindow().getDecorView(), "Ben Baker") == null);
    }

    /**
     * A server error becomes a test failure, since this helper expects the group to exist.
     */
    private java.util.List<Long> memberIds(long groupId) {
        try {
            return server.part(GroupEndpoints.class).memberIds(groupId);
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the group chat and its member menu, returning the detail screen.
     */
    private Activity detail(long groupId) {
        Activity chat = SocialTesting.open("zl://conversation/open?type=2&id=" + groupId);
        shadowOf(chat).clickMenuItem(R.id.menu_conversation_member);
        return AppStart.showNext();
    }

    /**
     * True if any message fetched for that account has a body exactly equal to text.
     */
    private boolean received(String phone, String text) {
        for (JsonElement m : SocialTesting.call(server, phone, "/user/fetchPastToRecentMessages").getAsJsonArray("messages")) {
            if (text.equals(m.getAsJsonObject().get("body").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject group(long groupId) {
        return SocialTesting.call(server, SocialTesting.ADA, "/group/get", "groupId", String.valueOf(groupId));
    }

    /**
     * A server error, such as for a dissolved group, gives null rather than a failure.
     */
    private String name(long groupId) {
        try {
            return server.part(GroupEndpoints.class).group(groupId).get("name").getAsString();
        } catch (StandInServer.ApiError e) {
            return null;
        }
    }
}
