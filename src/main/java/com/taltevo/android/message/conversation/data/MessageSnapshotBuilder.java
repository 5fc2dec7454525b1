/*
 * Defines the SQLite schema of the message-snapshot table and converts between its rows and
 * MessageSnapshot objects. PROJECTION, the INDEX constants and SQL_CREATE_TABLE list the same
 * columns in the same order. build reads a cursor by position, so it expects a cursor queried with
 * PROJECTION, while toContentValues writes by column name for inserts and updates.
 */
package com.taltevo.android.message.conversation.data;

import android.content.ContentValues;
import android.database.Cursor;

public class MessageSnapshotBuilder {

    public static final String TABLE_NAME = "table_message_snapshot";

    public static final String KEY_ID = "_id";
    public static final String KEY_LOGIN_ACCOUNT = "login_account";
    public static final String KEY_TABLE_VERSION = "table_version";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_STATE = "state";
    public static final String KEY_ICON = "icon";
    public static final String KEY_ICON_BACKGROUND = "icon_background";
    public static final String KEY_UNREAD_COUNT = "unread_count";
    public static final String KEY_TIME = "time";
    /** 用于权重排序. */
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_TYPE = "type";
    public static final String KEY_KEY = "key";
    public static final String KEY_OBJECT = "object";
    /**
     * Stored as bigint and read with getLong, like login_account and time.
     */
    public static final String KEY_PEER_CHANNEL_TOKEN = "peer_channel_token";
    public static final String KEY_IS_MUTE = "is_mute";
    public static final String KEY_MESSAGE_TYPE = "message_type";

    /**
     * The order of this array fixes the positions the INDEX constants point to; adding or moving a
     * column means updating both, or build reads the wrong column.
     */
    public static final String[] PROJECTION = {
            KEY_ID,
            KEY_LOGIN_ACCOUNT,
            KEY_TABLE_VERSION,
            KEY_TITLE,
            KEY_CONTENT,
            KEY_STATE,
            KEY_ICON,
            KEY_ICON_BACKGROUND,
            KEY_UNREAD_COUNT,
            KEY_TIME,
            KEY_WEIGHT,
            KEY_TYPE,
            KEY_KEY,
            KEY_OBJECT,
            KEY_PEER_CHANNEL_TOKEN,
            KEY_IS_MUTE,
            KEY_MESSAGE_TYPE
    };

    /**
     * These are positions in PROJECTION, not in the table's own column order.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_LOGIN_ACCOUNT = 1;
    public static final int INDEX_TABLE_VERSION = 2;
    public static final int INDEX_TITLE = 3;
    public static final int INDEX_CONTENT = 4;
    public static final int INDEX_STATE = 5;
    public static final int INDEX_ICON = 6;
    public static final int INDEX_ICON_BACKGROUND = 7;
    public static final int INDEX_UNREAD_COUNT = 8;
    public static final int INDEX_TIME = 9;
    public static final int INDEX_WEIGHT = 10;
    public static final int INDEX_TYPE = 11;
    public static final int INDEX_KEY = 12;
    public static final int INDEX_OBJECT = 13;
    public static final int INDEX_PEER_CHANNEL_TOKEN = 14;
    public static final int INDEX_IS_MUTE = 15;
    public static final int INDEX_MESSAGE_TYPE = 16;

    /**
     * Because of "if not exists", running this against an existing table leaves its columns
     * unchanged, so a column added here does not reach a table created earlier.
     */
    public static final String SQL_CREATE_TABLE =
                "create table if not exists " + TABLE_NAME + " ( " +
                        KEY_ID + " integer primary key autoincrement, " +
                        KEY_LOGIN_ACCOUNT + " bigint, " +
                        KEY_TABLE_VERSION + " integer, " +
                        KEY_TITLE + " text, " +
                        KEY_CONTENT + " text, " +
                        KEY_STATE + " integer, " +
                        KEY_ICON + " text, " +
                        KEY_ICON_BACKGROUND + " integer, " +
                        KEY_UNREAD_COUNT + " integer, " +
                        KEY_TIME + " bigint, " +
                        KEY_WEIGHT + " integer, " +
                        KEY_TYPE + " integer, " +
                        KEY_KEY + " text, " +
                        KEY_OBJECT + " text, " +
                        KEY_PEER_CHANNEL_TOKEN + " bigint, " +
                        KEY_IS_MUTE + " int, "
                        + KEY_MESSAGE_TYPE + " text  " +
                ");";


    /**
     * Builds one MessageSnapshot from the cursor's current row; the caller positions the cursor
     * and keeps it, since build neither moves nor closes it.
     */
    public static MessageSnapshot build(Cursor cursor) {
        MessageSnapshot tmp = new MessageSnapshot();
        tmp._id = cursor.getInt(INDEX_ID);
        tmp.loginAccount = cursor.getLong(INDEX_LOGIN_ACCOUNT);
        tmp.tableVersion = cursor.getInt(INDEX_TABLE_VERSION);
        tmp.title = cursor.getString(INDEX_TITLE);
        tmp.content = cursor.getString(INDEX_CONTENT);
        tmp.state = cursor.getInt(INDEX_STATE);
        tmp.icon = cursor.getString(INDEX_ICON);
        tmp.iconBackground = cursor.getInt(INDEX_ICON_BACKGROUND);
        tmp.unreadCount = cursor.getInt(INDEX_UNREAD_COUNT);
        tmp.time = cursor.getLong(INDEX_TIME);
        tmp.weight = cursor.getInt(INDEX_WEIGHT);
        // Codes with no matching constant, such as 5, become UNKNOWN and do not cause an error.
        tmp.type = MessageSnapshotType.fromCode(cursor.getInt(INDEX_TYPE));
        tmp.key = cursor.getString(INDEX_KEY);
        tmp.object = cursor.getString(INDEX_OBJECT);
        tmp.peerChannelToken = cursor.getLong(INDEX_PEER_CHANNEL_TOKEN);
        // Only a stored 1 reads as muted; 0 or any other value reads as false.
        tmp.isMute = cursor.getInt(INDEX_IS_MUTE) == 1;
        tmp.messageType = cursor.getString(INDEX_MESSAGE_TYPE);
        return tmp;
    }


    /**
     * _id is left out, so an insert lets the autoincrement key assign it and an update leaves it
     * unchanged.
     */
    public static ContentValues toContentValues(MessageSnapshot tmp) {
        ContentValues values = new ContentValues();
        values.put(KEY_LOGIN_ACCOUNT, tmp.loginAccount);
        values.put(KEY_TABLE_VERSION, tmp.tableVersion);
        values.put(KEY_TITLE, tmp.title);
        values.put(KEY_CONTENT, tmp.content);
        values.put(KEY_STATE, tmp.state);
        values.put(KEY_ICON, tmp.icon);
        values.put(KEY_ICON_BACKGROUND, tmp.iconBackground);
        values.put(KEY_UNREAD_COUNT, tmp.unreadCount);
        values.put(KEY_TIME, tmp.time);
        values.put(KEY_WEIGHT, tmp.weight);
        // type must be set, because calling getCode on a null type throws NullPointerException.
        values.put(KEY_TYPE, tmp.type.getCode());
        values.put(KEY_KEY, tmp.key);
        values.put(KEY_OBJECT, tmp.object);
        values.put(KEY_PEER_CHANNEL_TOKEN, tmp.peerChannelToken);
        // Stored as 1 or 0 to match the int column and the check in build.
        values.put(KEY_IS_MUTE, tmp.isMute ? 1 : 0);
        values.put(KEY_MESSAGE_TYPE, tmp.messageType);
        return values;
    }


}
