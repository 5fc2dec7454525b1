/*
 * Wraps one message session's cached messages. It reads, counts, pages, marks as read and deletes
 * rows of the CONVERSATION_MESSAGE content provider table, narrowing most queries with the raw SQL
 * selection held in ConversationConfig. It starts sending or resending messages by handing itself
 * and the session to the Local*Message classes. Names, avatars and group titles come from the
 * app-wide AssistInfoProvider keyed by the session identifier, while other titles come from a
 * MessageSnapshotMaker. Paging uses a fixed size of 15 rows in getTotalPage, findPage and
 * getMessagesFromDB.
 */
package com.taltevo.android.message.conversation;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.client.MessageSessionType;
import com.taltevo.android.message.conversation.data.BodyType;
import com.taltevo.android.message.conversation.data.ConversationMessage;
import com.taltevo.android.message.conversation.data.ConversationMessageBuilder;
import com.taltevo.android.message.conversation.data.LocalAudioMessage;
import com.taltevo.android.message.conversation.data.LocalImageMessage;
import com.taltevo.android.message.conversation.data.LocalLinkMessage;
import com.taltevo.android.message.conversation.data.LocalTextMessage;
import com.taltevo.android.message.conversation.data.Path;
import com.taltevo.android.message.conversation.data.PathObject;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupNameEmptyFlag;
import com.taltevo.rest.group.GroupPrivacy;
import com.taltevo.rest.messaging.MessageChannel;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final static String TAG = Conversation.class.getSimpleName();

    /**
     * Selecting count(*) makes the provider return one row whose first column is the number of
     * matching messages.
     */
    private final static String[] PROJECTION_COUNT = { "count(*)" };

    /**
     * Root path under which each loaded message is addressed as /ConversationMessage/<id> when it
     * becomes a PathObject.
     */
    private static final Path ITEM_PATH = Path.fromString("/ConversationMessage");

    /**
     * Only stored and returned here; nothing in this class calls it.
     */
    private OnOperationListener onOperationListener;

    private final Context context;

    private ConversationConfig config;
    private AssistInfoProvider assistInfoProvider;
    /**
     * Supplies the title for sessions that are not group sessions.
     */
    private MessageSnapshotMaker snapshotMaker;

    /**
     * config and config.messageSession must be non-null, because the snapshot maker is built from
     * the session at once; ConversationConfig.isValid checks this along with the participants and
     * selection that other methods depend on.
     */
    public Conversation(Context context, ConversationConfig config) {
        this.context = context;
        this.config = config;

        this.assistInfoProvider = TaltevoApp.getUserMessageApp().getAssistInfoProvider();
        snapshotMaker = new MessageSnapshotMaker(context, config.messageSession);
    }

    public ConversationConfig getConfig() {
        return config;
    }

    public AssistInfoProvider getAssistInfoProvider() {
        return assistInfoProvider;
    }

    /**
     * Looks up user/name/<uid> for this session and falls back to the id as text, so the result is
     * never null; for example, uid 1024 with no stored name gives "1024".
     */
    public String getUserName(long senderUid) {
        String userNameInfo = "user/name/" + senderUid;
        String userName = null;
        userName = assistInfoProvider.getMostAppropriateInfo(config.messageSession.getSessionIdentifier(), userNameInfo);
        if(userName == null) {
            userName = String.valueOf(senderUid);
        }
        return userName;
    }

    /**
     * Same lookup under user/avatar/<uid> but with no fallback, so callers get null when nothing
     * is stored.
     */
    public String getUserAvatar(long senderUid) {
        String avatarInfo = "user/avatar/" + senderUid;
        return assistInfoProvider.getMostAppropriateInfo(config.messageSession.getSessionIdentifier(), avatarInfo);
    }

    public Context getContext() {
        return context;
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public OnOperationListener getOnOperationListener() {
        return onOperationListener;
    }

    /**
     * For a group session the group id is the first participant's channel token, which must parse
     * as a long. The title starts as the assist info under group/name/<id>; if the cached group is
     * private and its nameempty flag is EMPTY, the cached group name replaces it. 群聊 is used when
     * the chosen name is empty, except for a private group whose flag is not EMPTY, where the
     * assist value is returned as it is.
     */
    public String getTitle() {
        String title;

        if(config != null && config.messageSession != null && config.messageSession.getSessionType() == MessageSessionType.GROUP_SESSION) {

            long groupId = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
            // 群聊的标题是群名称
            String groupInfo = "group/name/" + groupId;
            title = assistInfoProvider.getMostAppropriateInfo(config.messageSession.getSessionIdentifier(), groupInfo);

            GroupDTO groupDTO = GroupCacheSupport.getByGroupId(context, groupId);
            if(null != groupDTO && null != groupDTO.getPrivateFlag() && GroupPrivacy.PRIVATE == GroupPrivacy.fromCode(groupDTO.getPrivateFlag())) {
                String nameEmptyStr = assistInfoProvider.getMostAppropriateInfo(config.messageSession.getSessionIdentifier(), "group/nameempty/" + groupId);
                GroupNameEmptyFlag flagEnum = null;
                if(nameEmptyStr != null) {
                    // The flag is stored as text holding a byte code; Byte.valueOf throws
                    // NumberFormatException if the text is not a number in -128..127.
                    flagEnum = GroupNameEmptyFlag.fromCode(Byte.valueOf(nameEmptyStr));
                }
                if(null != flagEnum && flagEnum == GroupNameEmptyFlag.EMPTY) {
                    title = groupDTO.getName();
                    if(Utils.isNullString(title)) {
                        title = "群聊";
                    }
                }
            } else {
                if(Utils.isNullString(title)) {
                    title = "群聊";
                }
            }

        } else {
            // Single-user and other session types take their title from the snapshot maker.
            title = snapshotMaker.getSessionTitle();
        }
        return title;
    }

    /**
     * Sets is_read=1 on every unread row matched by config.selection. The count query is only a
     * guard: the update runs only when that cursor reports rows.
     */
    public void setAllMessage2Read() {
        Uri cacheUri = CacheProvider.CacheUri.CONVERSATION_MESSAGE
                .buildUpon().appendQueryParameter("limit", "1").build();

        // The clause is appended to the raw selection, so config.selection must be a complete SQL
        // condition.
        String selectionUnreadMessage = config.selection + " AND is_read=0";
        Cursor unreadCursor = context.getContentResolver().query(cacheUri,
                PROJECTION_COUNT, selectionUnreadMessage, null, null);
        int unreadCount = 0;
        if (unreadCursor != null) {
            unreadCount = unreadCursor.getCount();
            unreadCursor.close();
        }
        if (unreadCount > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", 1);
            context.getContentResolver().update(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                    contentValues, selectionUnreadMessage, null);
        }
    }

    public ArrayList<Long> collectUserID() {
        ArrayList<Long> userIdList = new ArrayList<Long>();
        // Returns one entry per distinct sender, ordered by _id DESC. The text appended to the
        // selection closes its enclosing parentheses, adds GROUP BY sender, and reopens with ((1
        // so the brackets wrapped around the selection still balance.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                new String[] { "sender" }, config.selection + ")) Group by sender, ((1"/* groupBy */, null,
                "_id DESC " /* sortOrder */);

        if(cursor != null) {
            while (cursor.moveToNext()) {
                userIdList.add(cursor.getLong(0));
            }
            cursor.close();
        }

        return userIdList;
    }

    /**
     * Stays 0 when the provider returns no cursor.
     */
    public int getCount() {
        int count = 0;
        Cursor counter = context.getContentResolver().query(
                CacheProvider.CacheUri.CONVERSATION_MESSAGE, PROJECTION_COUNT,
                config.selection, null, null);
        if (counter != null) {
            counter.moveToFirst();
            count = counter.getInt(0);
            counter.close();
        }
        return count;
    }

    public int getTotalPage() {
        int count = getCount();
        // Ceiling division by the page size of 15: 31 messages give 2 full pages plus 1 for the
        // remaining message, so 3.
        int pageCount = count / 15 + (count % 15 > 0 ? 1 : 0);
        return pageCount;
    }

    /**
     * Counts the messages whose _id is at least the given id and rounds up by 15. For example, 16
     * such messages give 16/15 = 1 with a remainder of 1, so page 2; an id above every stored id
     * gives a count of 0 and page 0.
     */
    public int findPage(int conversationMessageId) {
        int count = 0;
        String selectionTimeFiltered = this.config.selection + " AND _id >= " + conversationMessageId;

        Cursor counter = context.getContentResolver().query(
                CacheProvider.CacheUri.CONVERSATION_MESSAGE, PROJECTION_COUNT,
                selectionTimeFiltered, null, null);

        if (counter != null) {
            counter.moveToFirst();
            count = counter.getInt(0);
            counter.close();
        }

        int page = -1;
        if (count >= 0) {
            page = count / 15;
            if (count - page * 15 > 0)
                page += 1;
        }
        return page;
    }

    /**
     * Returns pages 1 through pageNumber together: the limit is pageNumber*15 rows, and the
     * offset, clamped at 0, skips the rows before them. With 40 messages, page 2 gives offset
     * 40-30 = 10 and limit 30; page 3 gives -5, clamped to 0, with limit 45. When the count is at
     * most (pageNumber-1)*15 the offset also stays 0.
     */
    public List<PathObject> getMessagesFromDB(int pageNumber) {
        int count = getCount();
        int offset = 0;
        if (count > (pageNumber - 1) * 15) {
            offset = count - pageNumber * 15;
            offset = offset < 0 ? 0 : offset;
        }
        return getMessagesFromDB(offset, pageNumber * 15);
    }

    public List<PathObject> getMessagesFromDB(int start, int limit) {
        List<PathObject> list = new ArrayList<PathObject>();
        // Paging reaches the provider as "start,limit" text in the limit query parameter.
        Uri cacheUri = CacheProvider.CacheUri.CONVERSATION_MESSAGE
                .buildUpon().appendQueryParameter("limit", start + "," + limit)
                .build();

        Cursor cursor = context.getContentResolver().query(
                cacheUri, ConversationMessageBuilder.PROJECTION, config.selection, null,
                config.sortOrder);

        if(cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is read as the message id and names the child path; loadOrUpdate builds
                // or refreshes the PathObject for that path from the current row.
                int id = cursor.getInt(0);

                Path childPath = ITEM_PATH.getChild(id);

                PathObject pathObject = ConversationMessageBuilder.loadOrUpdate(childPath, cursor);
                list.add(pathObject);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * LIMIT 1 rides in the sort order argument, so only the highest _id is fetched; -1 means no
     * matching row or no cursor.
     */
    public int getLastConversationMessageId() {
        int result = -1;
        Cursor cc = context.getContentResolver().query(
                CacheProvider.CacheUri.CONVERSATION_MESSAGE, new String[] { "_id" },
                config.selection, null, "_id DESC LIMIT 1");
        if (cc != null) {
            if (cc.moveToFirst()) {
                result = cc.getInt(0);
            }
            cc.close();
        }
        return result;
    }

    /**
     * Deletes by row id alone, without config.selection.
     */
    public void deleteMessage(int conversationMessageId) {
        Uri cacheUri = ContentUris.withAppendedId(
                CacheProvider.CacheUri.CONVERSATION_MESSAGE, conversationMessageId);
        context.getContentResolver().delete(cacheUri, null, null);
    }

    /**
     * Loads the row by id and rebuilds the message. For state 2 it creates the Local*Message
     * matching the body type, bound to this conversation and session, and calls resend. Unknown
     * body types are logged and a short toast says the message cannot be resent; a missing row
     * does nothing.
     */
    public void resendMessage(int conversationMessageId) {

        ConversationMessage message = null;

        Uri cacheUri = ContentUris.withAppendedId(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                conversationMessageId);
        Cursor cursor = context.getContentResolver().query(cacheUri,
                ConversationMessageBuilder.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = ConversationMessageBuilder.build(cursor);
            }
            cursor.close();
        }

        // 只重发发送失败的消息
        if(message != null && message.state == 2) {
            switch (BodyType.fromCode(message.bodyType)) {
                case TEXT:
                    LocalTextMessage localTextMessage = new LocalTextMessage(this, config.messageSession);
                    localTextMessage.resend(message);
                    break;
                case IMAGE:
                    LocalImageMessage localImageMessage = new LocalImageMessage(this, config.messageSession);
                    localImageMessage.resend(message);
                    break;
                case AUDIO:
                    LocalAudioMessage localAudioMessage = new LocalAudioMessage(this, config.messageSession);
                    localAudioMessage.resend(message);
                    break;
                case LINK:
                    LocalLinkMessage localLinkMessage = new LocalLinkMessage(this, config.messageSession);
                    localLinkMessage.resend(message);
                    break;
                default:
                    ELog.e(TAG, "resendMessage 类型没有找到无法重发：" + message.bodyType);
                    ToastManager.showToastShort(context, R.string.msg_cannot_resend);
                    break;
            }
        }

    }

    /**
     * Text is sent with no emptiness check, unlike the image, audio and link senders below.
     */
    public void sendText(String text) {
        LocalTextMessage localTextMessage = new LocalTextMessage(this, config.messageSession);
        localTextMessage.setText(text).execute();
    }

    /**
     * Nothing is sent when Utils.isNullString is true for the local path.
     */
    public void sendImage(String localUrl) {
        ELog.d(TAG, "sendImage " + localUrl);
        if(!Utils.isNullString(localUrl)) {
            LocalImageMessage localImageMessage = new LocalImageMessage(this, config.messageSession);
            localImageMessage.setImagePath(localUrl).execute();
        }
    }

    /**
     * Only the path is tested; duration is passed through as given.
     */
    public void sendAudio(String audioPath, int duration) {
        ELog.d(TAG, "sendAudio " + audioPath);
        if(!Utils.isNullString(audioPath)) {
            LocalAudioMessage localAudioMessage = new LocalAudioMessage(this, config.messageSession);
            localAudioMessage.setAudio(audioPath, duration).execute();
        }
    }

    /**
     * Only url is required; word, icon and desc are passed on as they are.
     */
    public void sendLink(String word, String icon, String desc, String url) {
        ELog.d(TAG, "title : " + word + "; " + "coverUrl : " + icon + "; "
                + "content : " + desc + "; " + "actionUrl : " + url);
        if(!Utils.isNullString(url)) {
            LocalLinkMessage localLinkMessage = new LocalLinkMessage(this, config.messageSession);
            localLinkMessage.setLink(word, icon, desc, url).execute();
        }
    }

    /**
     * Callback whose single method takes a user id and a message text.
     */
    public interface OnOperationListener {
        public void onApplyUser(long userId, String message);
    }

}
