/*
 * Computes the inbox snapshot and the notification model for one session from its stored
 * conversation messages and the assist info provider. make and getNotification both start from
 * getLastMessage, which picks the newest stored message. The title, icon, mute flag and message
 * type come from assist keys that info() builds from the peer kind, a key and the peer member id.
 * getContent turns a message into a one-line preview by body type, and in group sessions it
 * prefixes the names of remote senders.
 */
package com.taltevo.android.message.conversation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.client.MessageSessionType;
import com.taltevo.android.message.conversation.data.BodyType;
import com.taltevo.android.message.conversation.data.ConversationMessage;
import com.taltevo.android.message.conversation.data.ConversationMessageBuilder;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.message.conversation.data.MessageSnapshotType;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.link.RichLinkDTO;
import com.taltevo.rest.messaging.MessageDTO;
import com.taltevo.rest.user.UserMuteNotificationFlag;

/**
 * Builds the inbox row and the notification of one session from its newest message and its
 * assist info.
 */
public class MessageSnapshotMaker {

    private final Context context;
    private final MessageSession session;
    private final AssistInfoProvider assistInfoProvider;

    public MessageSnapshotMaker(Context context, MessageSession session) {
        this.context = context;
        this.session = session;
        this.assistInfoProvider = TaltevoApp.getUserMessageApp().getAssistInfoProvider();
    }

    /** "group/" for group sessions, else "user/", as the assist keys are written. */
    private String peerKind() {
        MessageSessionType type = session.getSessionType();
        return type == MessageSessionType.U2U_SESSION || type == MessageSessionType.U2U_CONTEXT_SESSION ? "user/" : "group/";
    }

    /**
     * Builds "user/" + "name/" + 42 = "user/name/42" for peer 42 in a user session, looking the
     * peer up against the current uid on each call.
     */
    private String info(String key) {
        Long peer = session.getSessionPeerMemberId(LocalPreferences.getUid(context));
        return assistInfoProvider.getMostAppropriateInfo(session.getSessionIdentifier(), peerKind() + key + peer);
    }

    public String getSessionTitle() {
        String title = info("name/");
        // Without a name, a user session falls back to the peer member id as text and a group
        // session to a fixed label.
        if (Utils.isNullString(title)) {
            title = "user/".equals(peerKind()) ? String.valueOf(session.getSessionPeerMemberId(LocalPreferences.getUid(context))) : "群聊";
        }
        return title;
    }

    /**
     * The snapshot row of the session as its messages now stand, or null for a session that has
     * neither messages nor a row.
     */
    public MessageSnapshot make(MessageSnapshot snapshot) {
        ConversationMessage last = getLastMessage();
        // An existing row is still refreshed after its messages are gone. Its title, icon, flags
        // and unread count (now 0) are rewritten, while the old content and time stay.
        if (last == null && snapshot == null) {
            return null;
        }
        if (snapshot == null) {
            snapshot = new MessageSnapshot();
            snapshot.type = MessageSnapshotType.MESSAGE_SESSION;
            snapshot.key = session.getSessionIdentifier();
        }
        snapshot.title = getSessionTitle();
        snapshot.icon = info("avatar/");
        Long peer = session.getSessionPeerMemberId(LocalPreferences.getUid(context));
        // A missing peer is stored as 0.
        snapshot.peerChannelToken = peer == null ? 0 : peer;
        // Muted only when the assist value equals the MUTE code as decimal text; a missing value
        // counts as not muted.
        snapshot.isMute = String.valueOf(UserMuteNotificationFlag.MUTE.getCode()).equals(info("message/mute/"));
        snapshot.messageType = info("message/type/");
        snapshot.unreadCount = getUnreadCount();
        if (last != null) {
            snapshot.content = getContent(last);
            snapshot.time = last.createTime;
        }
        return snapshot;
    }

    /** Notification id 1 for the newest message; its tap opens the session. */
    public NotificationUtils.Model getNotification() {
        ConversationMessage last = getLastMessage();
        if (last == null) {
            return null;
        }
        // The extras name the session to open and set KEY_BACK_TO_MAIN to true. NEW_TASK lets the
        // activity start from a context that is not an activity.
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.KEY_SESSION_ID, session.getSessionIdentifier());
        intent.putExtra(ConversationActivity.KEY_BACK_TO_MAIN, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationUtils.Model model = new NotificationUtils.Model();
        model.id = 1;
        model.title = getSessionTitle();
        model.content = getContent(last);
        // All sessions share request code 1, so FLAG_UPDATE_CURRENT keeps one PendingIntent and
        // rewrites its extras, and a tap opens the newest notification's session.
        model.action = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return model;
    }

    /** One line for the message; in group sessions others' messages start with their name. */
    private String getContent(ConversationMessage message) {
        // The stored JSON is parsed again. For LINK, the body is itself the JSON of a RichLinkDTO,
        // and its title follows the label.
        MessageDTO dto = MessageDTO.fromJson(message.json);
        String content;
        // TEXT and NOTIFY show the raw body, image, audio and link use fixed labels, and any other
        // body type uses a generic label.
        switch (BodyType.fromCode(message.bodyType)) {
            case TEXT:
            case NOTIFY:
                content = dto.getBody();
                break;
            case IMAGE:
                content = "[图片]";
                break;
            case AUDIO:
                content = "[语音]";
                break;
            case LINK:
                content = "[链接]" + GsonHelper.fromJson(dto.getBody(), RichLinkDTO.class).getTitle();
                break;
            default:
                content = "[消息]";
                break;
        }
        // Only remote messages in group sessions get the prefix: sender 42 named Alice gives
        // "Alice: hi", and with no name the result is "42: hi".
        if ("group/".equals(peerKind()) && message.isRemote) {
            String name = assistInfoProvider.getMostAppropriateInfo(session.getSessionIdentifier(), "user/name/" + message.sender);
            content = (Utils.isNullString(name) ? String.valueOf(message.sender) : name) + ": " + content;
        }
        return content;
    }

    private ConversationMessage getLastMessage() {
        ConversationMessage message = null;
        // The highest store_sequence wins, and among equal sequences the highest _id, which is the
        // row inserted last.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                ConversationMessageBuilder.PROJECTION, "session_identifier=?", new String[]{session.getSessionIdentifier()},
                "store_sequence DESC, _id DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = ConversationMessageBuilder.build(cursor);
            }
            cursor.close();
        }
        return message;
    }

    private int getUnreadCount() {
        int count = 0;
        // Counts unread rows of the session; the result is 0 when the cursor is null or empty.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                new String[]{"count(*)"}, "session_identifier=? AND is_read=0", new String[]{session.getSessionIdentifier()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
