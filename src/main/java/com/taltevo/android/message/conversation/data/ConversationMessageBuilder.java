/*
 * Maps conversation message rows to ConversationMessage and back, reading columns by position and
 * writing them by name, with the two flags stored as 1 or 0. loadOrUpdate also tags the result
 * with its Path.
 */
package com.taltevo.android.message.conversation.data;

import android.content.ContentValues;
import android.database.Cursor;

public class ConversationMessageBuilder {

    /** build() reads by position, so cursors passed to it must use this projection. */
    public static final String[] PROJECTION = {
            "_id",
            "session_identifier",
            "sender",
            "body_type",
            "store_sequence",
            "create_time",
            "is_remote",
            "state",
            "is_read",
            "json"
    };

    public static ConversationMessage build(Cursor cursor) {
        ConversationMessage message = new ConversationMessage();
        message._id = cursor.getInt(0);
        message.sessionIdentifier = cursor.getString(1);
        message.sender = cursor.getLong(2);
        message.bodyType = cursor.getString(3);
        message.storeSequence = cursor.getLong(4);
        message.createTime = cursor.getLong(5);
        // Only 1 reads as true; any other value reads as false.
        message.isRemote = cursor.getInt(6) == 1;
        message.state = cursor.getInt(7);
        message.isRead = cursor.getInt(8) == 1;
        message.json = cursor.getString(9);
        return message;
    }

    /** _id is left out, so it is assigned on insert and kept on update. */
    public static ContentValues toContentValues(ConversationMessage message) {
        ContentValues values = new ContentValues();
        values.put("session_identifier", message.sessionIdentifier);
        values.put("sender", message.sender);
        values.put("body_type", message.bodyType);
        values.put("store_sequence", message.storeSequence);
        values.put("create_time", message.createTime);
        values.put("is_remote", message.isRemote ? 1 : 0);
        values.put("state", message.state);
        values.put("is_read", message.isRead ? 1 : 0);
        values.put("json", message.json);
        return values;
    }

    /** The message of the cursor's current row, keyed by path. */
    public static PathObject loadOrUpdate(Path path, Cursor cursor) {
        // Each call builds a new object from the current row, and nothing earlier is reused.
        ConversationMessage message = build(cursor);
        message.path = path;
        return message;
    }
}
