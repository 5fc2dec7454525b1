package com.taltevo.android.message.group;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.message.conversation.widget.ConversationInputView;
import com.taltevo.android.message.group.fragment.GroupMembersFragment;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A group chat made from picked contacts: the members get its messages; it is renamed, muted, shown by QR and members, and dissolved. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatDetailActivityTest {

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
        shadowOf(inbox).clickMenuItem(R.id.menu_option_msg_new);
        List<Contact> picked = new ArrayList<>();
        for (String phone : new String[]{SocialTesting.BEN, SocialTesting.CAI}) {
            Contact contact = new Contact();
            contact.setUserId(SocialTesting.uid(server, phone));
            picked.add(contact);
        }
        shadowOf(inbox).receiveResult(shadowOf(inbox).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("key_contact_choose_list", GsonHelper.toJson(picked)));

        Activity chat = SocialTesting.showNext(ConversationActivity.class);
        StandIn.waitFor(() -> SocialTesting.find(chat, ConversationInputView.class) != null);
        EditText input = (EditText) chat.findViewById(R.id.et_forum_input_content);
        input.setText("hello team");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        StandIn.waitFor(() -> received(SocialTesting.CAI, "hello team"));

        shadowOf(chat).clickMenuItem(R.id.menu_conversation_member);
        Activity detail = AppStart.showNext();
        long groupId = detail.getIntent().getLongExtra("groupId", 0);
        detail.findViewById(R.id.iv_change_name).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "Weekend Hikers"));
        StandIn.waitFor(() -> name(groupId).equals("Weekend Hikers"));

        detail.findViewById(R.id.layout_member_nickname).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "Captain Ada"));
        StandIn.waitFor(() -> {
            JsonObject group = group(groupId);
            return group.has("memberNickName") && "Captain Ada".equals(group.get("memberNickName").getAsString());
        });
        detail.findViewById(R.id.checkbox_open_msg).performClick();
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.ADA, "/user/getUserNotificationSetting",
                "targetType", "group", "targetId", String.valueOf(groupId)).get("muteFlag").getAsInt() == 1);
        detail.findViewById(R.id.layout_qrcode).performClick();
        assertEquals(GroupChatQrCodeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.layout_groupchat_members).performClick();
        assertEquals(GroupMembersFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("fragmentName"));

        detail.findViewById(R.id.btn_dissolve).performClick();
        SocialTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> name(groupId) == null);
    }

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

    private String name(long groupId) {
        try {
            return server.part(GroupEndpoints.class).group(groupId).get("name").getAsString();
        } catch (StandInServer.ApiError e) {
            return null;
        }
    }
}
