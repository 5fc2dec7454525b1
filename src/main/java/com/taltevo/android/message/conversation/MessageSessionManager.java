/*
 * Finds or creates message sessions for the logged-on user and keeps them in an in-memory map
 * backed by rows in the cache provider that hold each session as JSON. Each get method builds an
 * ordered participant list and calls getOrCreate. getOrCreate derives the identifier from that
 * list and the context, looks it up in memory, then in the store, and creates and persists a
 * session only when both miss. currentUid re-reads the user from preferences before each lookup,
 * and a change of user empties the map first.
 */
package com.taltevo.android.message.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds or creates the message sessions of the logged-on user and keeps them in
 * table_session_store. Participant order follows MessageSession: the peer or main channel first.
 */
public class MessageSessionManager {

    private final Context context;
    /**
     * Maps session identifier to session, only for the user held in uid; it is guarded by this
     * object's lock through the synchronized methods.
     */
    private final Map<String, MessageSession> sessions = new HashMap<>();
    /**
     * The user whose sessions the map holds; it starts at 0.
     */
    private long uid;

    public MessageSessionManager(Context context) {
        this.context = context;
    }

    /** Sessions are kept per user: another uid drops the ones in memory. */
    public synchronized void setUid(long uid) {
        // The same uid keeps the cache. A switch from 42 to 7 empties the map, so any session of
        // 42 asked for later is parsed again from the store.
        if (this.uid != uid) {
            sessions.clear();
            this.uid = uid;
        }
    }

    /**
     * Puts the peer first and the current user second: remote 7 with user 42 gives [user 7, user
     * 42], with no context.
     */
    public MessageSession getUserToUserSession(long remoteUid) {
        List<MessageChannel> participants = new ArrayList<>();
        participants.add(user(remoteUid));
        participants.add(user(currentUid()));
        return getOrCreate(participants, null, null);
    }

    /**
     * Lists the group first, then the given uid, which need not be the logged-on user.
     */
    public MessageSession getUserToGroupSession(long uid, long groupId) {
        List<MessageChannel> participants = new ArrayList<>();
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(groupId)));
        participants.add(user(uid));
        return getOrCreate(participants, null, null);
    }

    public MessageSession getGroupSession(long groupId) {
        List<MessageChannel> participants = new ArrayList<>();
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(groupId)));
        return getOrCreate(participants, null, null);
    }

    /**
     * Lists the remote group first and the local group second.
     */
    public MessageSession getGroupToGroupSession(long remoteGroupId, long localGroupId) {
        List<MessageChannel> participants = new ArrayList<>();
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(remoteGroupId)));
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(localGroupId)));
        return getOrCreate(participants, null, null);
    }

    /**
     * channels[0] is the "to" channel as the sender gave it. A user channel gives [peer, me]
     * whichever side sent it; a group channel gives [group] plus the context channel, if any.
     * Null for a message without channels.
     */
    public MessageSession getSessionFromRemoteMessage(MessageDTO messageDto) {
        if (messageDto.getChannels() == null || messageDto.getChannels().isEmpty()) {
            return null;
        }
        MessageChannel channel = messageDto.getChannels().get(0);
        String contextType = messageDto.getContextType();
        String contextToken = messageDto.getContextToken();
        boolean hasContext = contextType != null && !contextType.isEmpty();
        List<MessageChannel> participants = new ArrayList<>();
        // Sender 7 writing to user channel 42, read by user 42, gives [user 7, user 42]. The same
        // message read by user 7 has channel 42 as the peer, which again gives [user 42, user 7],
        // peer first.
        if (ChannelType.fromCode(channel.getChannelType()) == ChannelType.USER) {
            MessageChannel sender = user(messageDto.getSenderUid());
            if (messageDto.getSenderUid() == currentUid()) {
                participants.add(channel);
                participants.add(sender);
            } else {
                participants.add(sender);
                participants.add(channel);
            }
            // Only user sessions carry the context type and token in the session itself; a null or
            // empty context type drops both.
            return getOrCreate(participants, hasContext ? contextType : null, hasContext ? contextToken : null);
        }
        // For a group channel the context becomes a second participant channel instead, and the
        // session gets no context fields.
        participants.add(channel);
        if (hasContext) {
            participants.add(new MessageChannel(contextType, contextToken));
        }
        return getOrCreate(participants, null, null);
    }

    public synchronized MessageSession getMessageSession(String sessionIdentifier) {
        // Called only for its side effect, which switches the map to the current user before the
        // map is read.
        currentUid();
        MessageSession session = sessions.get(sessionIdentifier);
        if (session == null) {
            Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.SESSION_STORE,
                    new String[]{"json"}, "session_identifier=?", new String[]{sessionIdentifier}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only rows that are found get cached, so an unknown identifier queries the
                    // store again on every call and returns null each time.
                    session = GsonHelper.fromJson(cursor.getString(0), MessageSession.class);
                    sessions.put(sessionIdentifier, session);
                }
                cursor.close();
            }
        }
        return session;
    }

    public synchronized void deleteMessageSession(String sessionIdentifier) {
        // Removes the memory entry and the stored row together, so a later lookup cannot bring the
        // session back from either.
        sessions.remove(sessionIdentifier);
        context.getContentResolver().delete(CacheProvider.CacheUri.SESSION_STORE,
                "session_identifier=?", new String[]{sessionIdentifier});
    }

    /**
     * Locks the same object as getMessageSession, which reenters it. Holding the lock across
     * lookup and insert keeps two threads from creating one session twice.
     */
    private synchronized MessageSession getOrCreate(List<MessageChannel> participants, String contextType, String contextToken) {
        String sessionIdentifier = MessageSession.deriveSessionIdentifier(participants, contextType, contextToken);
        MessageSession session = getMessageSession(sessionIdentifier);
        if (session == null) {
            session = new MessageSession();
            session.setSessionIdentifier(sessionIdentifier);
            session.setParticipants(participants);
            session.setContextType(contextType);
            session.setContextToken(contextToken);
            ContentValues values = new ContentValues();
            values.put("session_identifier", sessionIdentifier);
            // Stores the whole session as JSON, the same form getMessageSession parses back.
            values.put("json", GsonHelper.toJson(session));
            context.getContentResolver().insert(CacheProvider.CacheUri.SESSION_STORE, values);
            sessions.put(sessionIdentifier, session);
        }
        return session;
    }

    /** The logged-on user, switching to their sessions after a log on or off. */
    private long currentUid() {
        // Reading preferences on each call makes a log on or off take effect at the next lookup
        // without an explicit setUid.
        setUid(LocalPreferences.getUid(context));
        return uid;
    }

    private static MessageChannel user(long uid) {
        return new MessageChannel(ChannelType.USER.getCode(), String.valueOf(uid));
    }
}
