/*
 * Receives batches of incoming messages, stores them in the local message cache and keeps each
 * conversation's snapshot, session info and sender/group info up to date, then decides whether to
 * alert the user. onMessage writes every accepted message in one bulk insert, then refreshes each
 * touched session once and ends with calculateNotification. The active session, the notification
 * switch and the last-notified message, time and session are shared state: they decide which
 * messages count as read, whether an alert fires and when notification 1 is cancelled.
 * deleteMessage and clearConversation remove data for one session, each in its own fixed order.
 */
package com.taltevo.android.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.draft.Draft;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.AssistInfoLoader;
import com.taltevo.android.message.conversation.AssistInfoProvider;
import com.taltevo.android.message.conversation.ConversationUtils;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.message.conversation.MessageSnapshotMaker;
import com.taltevo.android.message.conversation.data.ConversationMessage;
import com.taltevo.android.message.conversation.data.ConversationMessageBuilder;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.common.EntityType;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * One instance owns a session manager, an info provider and a blocker, and all three share this
 * context.
 */
public class UserMessageApp implements AppMessageListener {
    private static final String TAG = UserMessageApp.class.getSimpleName();

    private Context context;
    private MessageSessionManager messageSessionManager;
    private AssistInfoProvider assistInfoProvider;
    private MessageBlocker messageBlocker;
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Session currently on screen; its incoming messages are stored as read and never trigger an
     * alert.
     */
    private MessageSession activeSession;
    private boolean supportNotification;
    /**
     * Together with the next two fields, records the last alert so that the same message is not
     * re-announced, alerts are spaced out, and notification 1 can be cancelled when its session is
     * opened, deleted or cleared.
     */
    private int lastNotifyMessageID;
    private long lastNotifyTime;
    private String lastNotifySessionIdentifier;


    public UserMessageApp(Context context) {
        this.context = context;
        this.messageSessionManager = new MessageSessionManager(context);
        this.messageSessionManager.setUid(LocalPreferences.getUid(context));
        this.assistInfoProvider = new AssistInfoProvider(context);
        this.messageBlocker = new MessageBlocker(context, messageSessionManager);
        this.supportNotification = true;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // The player is prepared once here and reused for every sound alert; the completion
        // listener rewinds it so the next start() plays from the beginning.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        try {
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/2131230721"));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.seekTo(0);
                }
            });
            // If loading the sound fails, the IOException is only printed, so the constructor
            // still finishes.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public AssistInfoProvider getAssistInfoProvider() {
        return this.assistInfoProvider;
    }

    public MessageSessionManager getMessageSessionManager() {
        return messageSessionManager;
    }

    /**
     * A non-null session becomes active; null means the user left the current one, and that
     * session's snapshot and session info are rebuilt before it is dropped.
     */
    public void setActiveMessageSession(MessageSession session) {
        if (session != null) {
            activeSession = session;

            // Opening the session that produced the last alert removes that alert.
            if (this.lastNotifySessionIdentifier != null && this.lastNotifySessionIdentifier.equals(activeSession.getSessionIdentifier())) {
                NotificationUtils.cancelNotification(context,1);
            }
        } else {
            if (activeSession != null) {
                MessageSnapshot messageSnapshot = ConversationUtils.makeMessageSnapshot(context, activeSession);
                saveMessageSessionInfo(activeSession, messageSnapshot);
            }

            activeSession = null;
        }
    }

    /**
     * Turning notifications off also removes any alert already shown; calculateNotification still
     * vibrates or plays a sound when this switch is off.
     */
    public void enableNotification(boolean bEnable) {
        supportNotification = bEnable;
        if(!bEnable) {
            NotificationUtils.cancelNotification(this.context, 1);
        }
    }


    @Override
    public void onMessage(List<MessageDTO> msgList) {
        // Null or empty batches return before the provider or any notification is touched.
        if (msgList == null || msgList.size() == 0) {
            return;
        }

        List<MessageSession> sessionList = new ArrayList<MessageSession>();
        Map<String, HashSet<GroupInfoRefreshRequest>> groupRequestMap = new HashMap<String, HashSet<GroupInfoRefreshRequest>>();
        Map<String, HashSet<UserInfoRefreshRequest>> userRequestMap = new HashMap<String, HashSet<UserInfoRefreshRequest>>();
        // The array is indexed like msgList, so a message skipped below leaves its slot unset.
        ContentValues values[] = new ContentValues[msgList.size()];
        for (int index = 0; index < values.length; index++) {
            MessageDTO msg = msgList.get(index);
            // Null messages and those the blocker judges true are neither stored nor counted
            // toward any session.
            if (msg == null || messageBlocker.judge(msg)) {
                continue;
            }

            MessageSession session = this.messageSessionManager.getSessionFromRemoteMessage(msg);
            ConversationMessage convMsg = ConversationUtils.convertMsg(session, msg);
            // A message arriving for the session on screen is stored as already read.
            if (activeSession != null && session.getSessionIdentifier().equals(activeSession.getSessionIdentifier())) {
                convMsg.isRead = true;
            }

            // Keeps sessionList distinct, so each session is refreshed once after the insert even
            // when it got many messages.
            if (!sessionList.contains(session))
                sessionList.add(session);

            // Every message delivered through this path is stored with the remote flag set,
            // whatever convertMsg produced.
            convMsg.isRemote = true;  // To make sure this is a remote message
            values[index] = ConversationMessageBuilder.toContentValues(convMsg);

            // Creates the per-session request sets on first sight of a session; the sets merge
            // duplicate requests across messages of the same batch.
            if (!groupRequestMap.containsKey(session.getSessionIdentifier()) ||
                    groupRequestMap.get(session.getSessionIdentifier()) == null) {
                groupRequestMap.put(session.getSessionIdentifier(), new HashSet<GroupInfoRefreshRequest>());
            }

            if (!userRequestMap.containsKey(session.getSessionIdentifier()) ||
                    userRequestMap.get(session.getSessionIdentifier()) == null) {
                userRequestMap.put(session.getSessionIdentifier(), new HashSet<UserInfoRefreshRequest>());
            }

            String sessionIdentifier = session.getSessionIdentifier();
            // Only channels of type "group" add requests. For example, two messages from sender 7
            // to group token "42" in one session leave one GroupInfoRefreshRequest(42) and one
            // UserInfoRefreshRequest(7, 42), because equal requests collapse in the HashSets.
            for (MessageChannel toChannel : msg.getChannels()) {
                // to user channels is no need to query info
                if (toChannel != null && !Utils.isNullString(toChannel.getChannelType())
                        && toChannel.getChannelType().equals("group")) {
                    try {
                        // A group token that is not a number is logged and skipped, and no request
                        // is added for that channel.
                        Long groupId = Long.parseLong(toChannel.getChannelToken());
                        groupRequestMap.get(sessionIdentifier).add(new GroupInfoRefreshRequest(groupId));
                        userRequestMap.get(sessionIdentifier).add(new UserInfoRefreshRequest(msg.getSenderUid(), groupId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // When no group request produced a user request for this session, the sender is
                // still queued, with no group id.
                if (userRequestMap.get(sessionIdentifier).size() == 0) {
                    userRequestMap.get(sessionIdentifier).add(new UserInfoRefreshRequest(msg.getSenderUid(), null));
                }
            }
        }

        ContentResolver contentResolver = context.getContentResolver();
        // All messages in the batch are written in one provider call before any snapshot is built,
        // so the snapshots can include the new rows.
        contentResolver.bulkInsert(CacheProvider.CacheUri.CONVERSATION_MESSAGE, values);
        for (MessageSession session : sessionList) {
            MessageSnapshot snapshot = ConversationUtils.makeMessageSnapshot(context, session);
            saveMessageSessionInfo(session, snapshot);

            String sessionIdentifier = session.getSessionIdentifier();
            if (userRequestMap.containsKey(sessionIdentifier) || groupRequestMap.containsKey(sessionIdentifier)) {
                // Removing the sets means a session's requests are handed to loadAssistInfo once;
                // either value may be null, and loadAssistInfo skips it.
                HashSet<UserInfoRefreshRequest> userRequests = userRequestMap.remove(sessionIdentifier);
                HashSet<GroupInfoRefreshRequest> groupRequests = groupRequestMap.remove(sessionIdentifier);

                loadAssistInfo(session, userRequests, groupRequests);
            }
        }

        // Runs once per batch rather than per message, and its own two-second gap limits alerts
        // further.
        calculateNotification();
    }

    @Deprecated
    private void saveUserInfo(final MessageSession session, MessageDTO message) {
        Map<String, String> metaObject = message.getMeta();
        if (metaObject == null) {
            return;
        }

        // save profile info
        String sessionIdentifier = session.getSessionIdentifier();
        AssistInfoLoader loader = new AssistInfoLoader(context, sessionIdentifier);
        loader.refreshUserInfo(message.getSenderUid(), null);
        loader.setListener(new AssistInfoLoader.OnAssistInfoListener() {
            @Override
            public void onChanged() {
                ConversationUtils.makeMessageSnapshot(context, session);
            }
        });
    }

    /**
     * One loader serves the whole session: each user and group request is passed on, and any
     * change rebuilds the session snapshot.
     */
    private void loadAssistInfo(final MessageSession session,
                                HashSet<UserInfoRefreshRequest> userInfoRequests,
                                HashSet<GroupInfoRefreshRequest> groupInfoRequests) {

        // save profile info
        String sessionIdentifier = session.getSessionIdentifier();
        AssistInfoLoader loader = new AssistInfoLoader(context, sessionIdentifier);
        loader.setListener(new AssistInfoLoader.OnAssistInfoListener() {
            @Override
            public void onChanged() {
                ConversationUtils.makeMessageSnapshot(context, session);
            }
        });

        if (userInfoRequests != null) {
            for (UserInfoRefreshRequest request : userInfoRequests) {
                loader.refreshUserInfo(request.userId, request.groupId);
            }
        }

        if (groupInfoRequests != null) {
            for (GroupInfoRefreshRequest request : groupInfoRequests) {
                loader.refreshGroupInfo(request.groupId);
            }
        }
    }

    /**
     * Refreshes the stored info for the other side of a session, either a group or a user, keyed
     * by the peer channel's token; nothing happens without a snapshot, a session, a peer or a peer
     * channel type.
     */
    private void saveMessageSessionInfo(final MessageSession session, MessageSnapshot snapshot) {
        if (snapshot == null || session == null) {
            return;
        }

        String sessionIdentifier = session.getSessionIdentifier();
        // The peer is chosen relative to the local uid read from preferences at call time.
        MessageChannel peerMember = session.getSessionPeerMember(
                LocalPreferences.getUid(context));
        if (peerMember == null || Utils.isNullString(peerMember.getChannelType())) {
            return;
        }

        AssistInfoLoader loader = new AssistInfoLoader(context, sessionIdentifier);
        loader.setListener(new AssistInfoLoader.OnAssistInfoListener() {
            @Override
            public void onChanged() {
                ConversationUtils.makeMessageSnapshot(context, session);
            }
        });

        // The token is parsed as a number in both branches; a non-numeric token throws
        // NumberFormatException out of this method.
        if (peerMember.getChannelType().equals(ChannelType.GROUP.getCode())) {
            loader.refreshMessageSessionInfo(Long.valueOf(peerMember.getChannelToken()),
                    EntityType.GROUP.getCode());
        } else {
            loader.refreshMessageSessionInfo(Long.valueOf(peerMember.getChannelToken()),
                    EntityType.USER.getCode());
        }
    }

    public void calculateNotification() {
        // notify at most once every two seconds
        if (Math.abs(System.currentTimeMillis() - lastNotifyTime) > 2000) {
            ConversationMessage msg = null;
            ContentResolver contentResolver = context.getContentResolver();
            // Sorting by _id descending with LIMIT 1 fetches only the newest stored message;
            // notification decisions look at nothing else.
            Cursor cursor = contentResolver.query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                    ConversationMessageBuilder.PROJECTION, null, null, "_id DESC LIMIT 1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    msg = ConversationMessageBuilder.build(cursor);
                }
                cursor.close();
            }

            // No alert for a read message, the message last alerted, one the local user sent, or
            // one in the session on screen. These early returns leave the last-notify fields
            // unchanged, so a later call may still alert within two seconds.
            if (msg == null || msg.isRead || lastNotifyMessageID == msg._id || msg.sender== LocalPreferences.getUid(context)
                    || (activeSession != null && msg.sessionIdentifier.equals(activeSession.getSessionIdentifier())))
                return;

            MessageSnapshot snapshot = ConversationUtils.getMessageSnapshots(context, msg.sessionIdentifier);
            if (supportNotification) {
                // The session is fetched through the app-level accessor, and the notification
                // model is built from it by MessageSnapshotMaker.
                MessageSession session = TaltevoApp.getUserMessageApp().getMessageSession(msg.sessionIdentifier);
                MessageSnapshotMaker snapshotMaker = new MessageSnapshotMaker(context, session);
                // A muted snapshot blocks the alert, and a missing snapshot counts as not muted.
                if (snapshot == null || !snapshot.isMute) {
                    NotificationUtils.Model model = snapshotMaker.getNotification();
                    if(model != null){
                        model.sendOut(context);
                    }
                }
            } else {
                // With notifications off, the user still gets a 200 ms vibration and the prepared
                // sound, each only when its preference is on.
                if (snapshot == null || !snapshot.isMute) {
                    if (SharedPreferenceManager.getNotificationVibraton(context))
                        vibrator.vibrate(200);

                    if (SharedPreferenceManager.getNotificationVoice(context)) {
                        mediaPlayer.start();
                    }
                }
            }

            // These are recorded whether or not an alert was actually produced, so a muted message
            // still starts the two-second gap.
            lastNotifyMessageID = msg._id;
            lastNotifyTime = System.currentTimeMillis();
            lastNotifySessionIdentifier = msg.sessionIdentifier;
        }
    }

    public MessageSession getMessageSession(String sessionIdentifier) {
        return messageSessionManager.getMessageSession(sessionIdentifier);
    }

    /**
     * Removes everything stored for one session, in this order: messages, assist info, snapshot,
     * session, draft. A null identifier does nothing.
     */
    public void deleteMessage(String sessionIdentifier) {
        if (sessionIdentifier == null)
            return;

        if (this.lastNotifySessionIdentifier != null && this.lastNotifySessionIdentifier.equals(sessionIdentifier)) {
            NotificationUtils.cancelNotification(context,1);
        }

        // delete message in db
        ContentResolver contentResolver = context.getContentResolver();
        String where = "session_identifier=?";
        contentResolver.delete(CacheProvider.CacheUri.CONVERSATION_MESSAGE, where, new String[]{sessionIdentifier});

        // then delete profile
        where = String.format("%s=?", "session_identifier");
        contentResolver.delete(CacheProvider.CacheUri.ASSIST_INFO, where, new String[]{sessionIdentifier});

        // then delete snapshot
        where = String.format("%s=%d AND %s=?", "type", 1, "key");
        contentResolver.delete(CacheProvider.CacheUri.MESSAGE_SNAPSHOT, where, new String[]{sessionIdentifier});

        // then delete session
        this.messageSessionManager.deleteMessageSession(sessionIdentifier);

        // delete draft
        Draft.del(context, "session/" + sessionIdentifier);
    }

    /**
     * Unlike deleteMessage, the session, its info and its snapshot row stay in place; only the
     * messages go, and the snapshot is emptied and its unread count set to zero.
     */
    public void clearConversation(String sessionIdentifier) {
        if (sessionIdentifier == null)
            return;

        if (this.lastNotifySessionIdentifier != null && this.lastNotifySessionIdentifier.equals(sessionIdentifier)) {
            NotificationUtils.cancelNotification(context,1);
        }

        // delete message in db
        ContentResolver contentResolver = context.getContentResolver();
        String where = "session_identifier=?";
        contentResolver.delete(CacheProvider.CacheUri.CONVERSATION_MESSAGE, where, new String[]{sessionIdentifier});

        // clear content in snapshot db
        ConversationUtils.clearMessageSnapshotContent(context, sessionIdentifier);

        // The snapshot is read back after its content is cleared, so the zero unread count is
        // written on top of that cleared state.
        MessageSnapshot snapshot = ConversationUtils.getMessageSnapshots(context, sessionIdentifier);
        if (snapshot != null) {
            snapshot.unreadCount = 0;
            ConversationUtils.updateSnapshots(context, snapshot);
        }
    }


    /**
     * Counts unread messages across every session with a single count(*) query; returns 0 when the
     * cursor is null or has no row.
     */
    public int getUnreadCount() {
        int unreadCount = 0;

        ContentResolver contentResolver = context.getContentResolver();
        String cols[] = {"count(*)"};
        String where = "is_read=0";
        Cursor cursor = contentResolver.query(CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                cols, where, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                unreadCount = cursor.getInt(0);
            }
            cursor.close();
        }

        return unreadCount;
    }


    /**
     * Sets state to 2 on every stored message whose state is 1.
     */
    private void assureLocalMessageStatus() {
        ContentValues values = new ContentValues();
        values.put("state", 2);
        String where = String.format("%s=%d", "state", 1);
        context.getContentResolver().update(CacheProvider.CacheUri.CONVERSATION_MESSAGE, values, where, null);
    }

    /**
     * A user info request, optionally scoped to a group; used as a HashSet element, so equals and
     * hashCode decide what counts as a duplicate.
     */
    private class UserInfoRefreshRequest {
        public Long userId;
        public Long groupId;

        public UserInfoRefreshRequest(Long userId, Long groupId) {
            this.userId = userId;
            this.groupId = groupId;
        }

        /**
         * Returns 0 when there is no group; otherwise hashes the "user,group" text, e.g. user 7
         * and group 42 hash "7,42".
         */
        public int getKey() {
            if (groupId == null) {
                return 0;
            }

            return (userId + "," + groupId).hashCode();
        }

        public boolean isValid() {
            return userId != null;
        }

        /**
         * Two requests are equal when userId and groupId are both null or both equal; the argument
         * is cast without a type check.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            return ((this.userId == null && ((UserInfoRefreshRequest) o).userId == null)
                    || (this.userId != null && this.userId.equals(((UserInfoRefreshRequest) o).userId)))
                    && ((this.groupId == null && ((UserInfoRefreshRequest) o).groupId == null)
                    || (groupId != null && this.groupId.equals(((UserInfoRefreshRequest) o).groupId)));
        }

        /**
         * Hashes the concatenated text, e.g. user 7 with no group gives "7null", so requests that
         * are equal hash the same.
         */
        @Override
        public int hashCode() {
            return ("" + userId + groupId).hashCode();
        }
    }

    /**
     * A group info request; its groupId decides equality in the HashSet.
     */
    private class GroupInfoRefreshRequest {
        public Long groupId;

        public GroupInfoRefreshRequest(Long groupId) {
            this.groupId = groupId;
        }

        public boolean isValid() {
            return groupId != null;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            return (this.groupId == null && ((GroupInfoRefreshRequest) o).groupId == null)
                    || (this.groupId != null && this.groupId.equals(((GroupInfoRefreshRequest) o).groupId));
        }

        /**
         * With a null groupId the hash falls back to object identity.
         */
        @Override
        public int hashCode() {
            return groupId == null ? super.hashCode() : groupId.hashCode();
        }
    }


}
