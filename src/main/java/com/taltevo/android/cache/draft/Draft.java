/*
 * Keeps one unsent text per pair of main key and sub key in the cache provider's draft table. save
 * removes any row for the pair, then inserts the new one. get returns the stored text for a pair,
 * and del drops every sub key under one main key.
 */
package com.taltevo.android.cache.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;

/**
 * Unsent text kept per key (e.g. "session/<id>") and sub key, for the logged-on account.
 */
public class Draft {
    /**
     * Column names of the draft table; WHERE is built from the first two.
     */
    private static final String KEY_MAIN = "cache_main_key_text";
    private static final String KEY_SUB = "cache_sub_key_text";
    private static final String KEY_CONTENT = "cache_content";
    /**
     * Both keys must match, so drafts with the same main key but different sub keys stay apart.
     */
    private static final String WHERE = KEY_MAIN + " = ? AND " + KEY_SUB + " = ?";

    public static void save(Context context, String mainKey, String subKey, String content) {
        // Deleting first means a repeated save for the same pair replaces the text instead of
        // adding a second row; the delete and the insert are two separate provider calls.
        context.getContentResolver().delete(CacheProvider.CacheUri.CONTENT_DRAFT, WHERE, new String[]{mainKey, subKey});
        ContentValues values = new ContentValues();
        values.put(KEY_MAIN, mainKey);
        values.put(KEY_SUB, subKey);
        values.put(KEY_CONTENT, content);
        context.getContentResolver().insert(CacheProvider.CacheUri.CONTENT_DRAFT, values);
    }

    /**
     * Returns null when the cursor is null or no draft exists for the pair.
     */
    public static String get(Context context, String mainKey, String subKey) {
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_DRAFT,
                new String[]{KEY_CONTENT}, WHERE, new String[]{mainKey, subKey}, null);
        try {
            // Only the content column is projected, so it is at index 0.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            Utils.close(cursor);
        }
    }

    public static void del(Context context, String mainKey) {
        // Matches on the main key alone, so all sub key drafts under it are removed together.
        context.getContentResolver().delete(CacheProvider.CacheUri.CONTENT_DRAFT, KEY_MAIN + " = ?", new String[]{mainKey});
    }
}
