/*
 * Turns server messages into conversation rows and keeps inbox snapshot rows in the cache provider
 * in step with each session's messages. makeMessageSnapshot reads the session's current row
 * through getMessageSnapshots, lets MessageSnapshotMaker rebuild it, then inserts or updates it.
 * generateDefaultSnapshot walks the stored sessions and calls makeMessageSnapshot for each one
 * that has no row yet. Every snapshot query and update here uses the same selection.
 */
package com.taltevo.android.message.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.data.ConversationMessage;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.message.conversation.data.MessageSnapshotBuilder;
import com.taltevo.android.message.conversation.data.MessageSnapshotType;
import com.taltevo.rest.messaging.MessageDTO;

/**
 * Conversation rows from messages, and the inbox rows (table_message_snapshot, key = session
 * identifier) kept in step with them.
 */
public class ConversationUtils {

    /**
     * Matches only snapshot rows of the session type, with the session identifier bound to the
     * single placeholder, so each caller passes exactly one argument.
     */
    private static final String SNAPSHOT_WHERE = "type=" + MessageSnapshotType.MESSAGE_SESSION.getCode() + " AND key=?";

    /**
     * Sets only the fields the server message supplies; isRemote, state and isRead keep the Java
     * defaults false, 0 and false. A null sender or store sequence becomes 0, and a null create
     * time becomes the device clock at conversion.
     */
    public static ConversationMessage convertMsg(MessageSession session, MessageDTO msg) {
        ConversationMessage message = new ConversationMessage();
        message.sessionIdentifier = session.getSessionIdentifier();
        message.sender = msg.getSenderUid() == null ? 0 : msg.getSenderUid();
        message.bodyType = msg.getBodyType();
        message.storeSequence = msg.getStoreSequence() == null ? 0 : msg.getStoreSequence();
        message.createTime = msg.getCreateTime() == null ? System.currentTimeMillis() : msg.getCreateTime();
        // The whole DTO is kept as JSON, which MessageSnapshotMaker parses again to build the
        // inbox line.
        message.json = msg.toJson();
        return message;
    }

    /**
     * Returns the first matching row, or null when no row matches or the provider returns no
     * cursor.
     */
    public static MessageSnapshot getMessageSnapshots(Context context, String sessionIdentifier) {
        MessageSnapshot snapshot = null;
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.MESSAGE_SNAPSHOT,
                MessageSnapshotBuilder.PROJECTION, SNAPSHOT_WHERE, new String[]{sessionIdentifier}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                snapshot = MessageSnapshotBuilder.build(cursor);
            }
            cursor.close();
        }
        return snapshot;
    }

    /** Rebuilds and stores the session's inbox row; null when the session has none to show. */
    public static synchronized MessageSnapshot makeMessageSnapshot(Context context, MessageSession session) {
        // The class-level lock means two callers of this method cannot both find no row and then
        // insert two rows for one session.
        if (session == null) {
            return null;
        }
        // The old row decides between insert and update, and it is passed to the maker, which
        // fills it in place.
        MessageSnapshot old = getMessageSnapshots(context, session.getSessionIdentifier());
        MessageSnapshot snapshot = new MessageSnapshotMaker(context, session).make(old);
        // A null result means the session has neither messages nor a row, so nothing is written.
        if (snapshot != null) {
            if (old == null) {
                context.getContentResolver().insert(CacheProvider.CacheUri.MESSAGE_SNAPSHOT, MessageSnapshotBuilder.toContentValues(snapshot));
            } else {
                updateSnapshots(context, snapshot);
            }
        }
        return snapshot;
    }

    /**
     * Finds the row by snapshot.key, which makeMessageSnapshot sets to the session identifier; if
     * no row matches, nothing is created.
     */
    public static void updateSnapshots(Context context, MessageSnapshot snapshot) {
        context.getContentResolver().update(CacheProvider.CacheUri.MESSAGE_SNAPSHOT,
                MessageSnapshotBuilder.toContentValues(snapshot), SNAPSHOT_WHERE, new String[]{snapshot.key});
    }

    /**
     * Blanks only the preview text; the title, time and unread count stay as stored.
     */
    public static void clearMessageSnapshotContent(Context context, String sessionIdentifier) {
        ContentValues values = new ContentValues();
        values.put(MessageSnapshotBuilder.KEY_CONTENT, "");
        context.getContentResolver().update(CacheProvider.CacheUri.MESSAGE_SNAPSHOT, values, SNAPSHOT_WHERE, new String[]{sessionIdentifier});
    }

    /** Gives every stored session that has messages but no inbox row its row. */
    public static void generateDefaultSnapshot(Context context) {
        // Visits every stored session identifier, costing one snapshot query per session plus a
        // rebuild for each session that has no row.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.SESSION_STORE,
                new String[]{"session_identifier"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String sessionIdentifier = cursor.getString(0);
                // If the session cannot be loaded, getMessageSession returns null and
                // makeMessageSnapshot returns null. A session with no messages also gets no row,
                // because the maker returns null.
                if (getMessageSnapshots(context, sessionIdentifier) == null) {
                    makeMessageSnapshot(context, TaltevoApp.getUserMessageApp().getMessageSession(sessionIdentifier));
                }
            }
            cursor.close();
        }
    }
}
