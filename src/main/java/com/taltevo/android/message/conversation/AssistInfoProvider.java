/*
 * Reads and writes per-session key/value pairs through the cache content provider's ASSIST_INFO
 * URI. saveInfo looks up the row for a session and key, then inserts, updates, or skips the write
 * when the value is unchanged. Every read takes the matching row with the highest _id.
 * getMostAppropriateInfo widens the lookup to any session that shares the short key when the given
 * session has no value.
 */
package com.taltevo.android.message.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.message.conversation.data.AssistInfo;

/**
 * The assist info of sessions (names, avatars, settings) in table_assist_info, one row per session
 * and key.
 */
public class AssistInfoProvider {

    /**
     * Column 0 is the row id and column 1 the value. saveInfo and query both read by these
     * positions.
     */
    private static final String[] PROJECTION = {"_id", "tag_value"};

    private final Context context;

    public AssistInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Inserts or updates the session's value of the key; returns whether it changed.
     */
    public synchronized boolean saveInfo(AssistInfo info) {
        // The lookup and the write run under this instance's lock, so two saveInfo calls on the
        // same provider cannot both insert. Other instances or writers are not held off.
        String where = "session_identifier=? AND tag_key=?";
        String[] args = {info.sessionIdentifier, info.tagKey};
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.ASSIST_INFO, PROJECTION, where, args, null);
        // -1 means no row exists. If several rows match, only the first one returned is read.
        long id = -1;
        String old = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                old = cursor.getString(1);
            }
            cursor.close();
        }
        // The comparison is null-aware. For example, an old "a" with a new "a" returns false
        // without writing, while an old null with a new "a" goes on to update.
        if (id != -1 && (old == null ? info.tagValue == null : old.equals(info.tagValue))) {
            return false;
        }
        ContentValues values = new ContentValues();
        // On update only tag_value changes. The key columns keep their inserted values.
        values.put("tag_value", info.tagValue);
        if (id == -1) {
            // short_key is set to tagKey, and it is the column getMostAppropriateInfo searches
            // across all sessions.
            values.put("short_key", info.tagKey);
            values.put("session_identifier", info.sessionIdentifier);
            values.put("tag_key", info.tagKey);
            context.getContentResolver().insert(CacheProvider.CacheUri.ASSIST_INFO, values);
        } else {
            context.getContentResolver().update(CacheProvider.CacheUri.ASSIST_INFO, values, "_id=" + id, null);
        }
        return true;
    }

    /** The value stored for this session only, or null. */
    public String getInfoValue(String sessionIdentifier, String tagKey) {
        return query("session_identifier=? AND tag_key=?", new String[]{sessionIdentifier, tagKey});
    }

    /** The session's value, else the newest value any session has for the key, or null. */
    public String getMostAppropriateInfo(String sessionIdentifier, String tagKey) {
        String value = getInfoValue(sessionIdentifier, tagKey);
        if (value == null) {
            // The fallback ignores the session. A session with no value takes the value from the
            // highest-_id row with this key in any session. Rows with a null value are skipped so
            // they cannot hide an older real value.
            value = query("short_key=? AND tag_value IS NOT NULL", new String[]{tagKey});
        }
        return value;
    }

    private String query(String where, String[] args) {
        String value = null;
        // _id DESC puts the highest id first, so moveToFirst reads that row.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.ASSIST_INFO, PROJECTION, where, args, "_id DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
            cursor.close();
        }
        return value;
    }
}
