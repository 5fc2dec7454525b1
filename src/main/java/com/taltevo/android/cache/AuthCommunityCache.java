/*
 * Caches a list of communities per api key as one row per community. Each row holds the
 * community's JSON and its name, stored in both keyword and communityName. updateAll deletes the
 * key's rows and bulk inserts replacements built by deConstruct. get and searchCommunity read the
 * key's rows, the latter filtered by a keyword substring, and convert each one with generate. An
 * empty list comes back when nothing matches.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.community.CommunityDoc;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AuthCommunityCache {
    private static final String TAG = AuthCommunityCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_auth_community";

    /**
     * Indices into PROJECTION: 1 is api_key and 2 is json. Reordering the array would break
     * generate.
     */
    private static final int _API_KEY = 1;
    private static final int _JSON = 2;

    public final static String KEY_MAIN_ID = BaseColumns._ID;
    public final static String KEY_API_KEY = "api_key";
    public final static String KEY_JSON = "json";
    public final static String KEY_KEYWORD = "keyword";
    public final static String KEY_COMMUNITY_NAME = "communityName";

    public final static String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON,
            KEY_KEYWORD,
            KEY_COMMUNITY_NAME
    };

    public final static String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            KEY_MAIN_ID         + " integer primary key autoincrement, " +
            KEY_API_KEY          + " text, " +
            KEY_JSON            + " text, " +
            KEY_KEYWORD            + " text, " +
            KEY_COMMUNITY_NAME            + " text, " +
            "login_account bigint, "   +
            "table_version integer);";

    /**
     * Turns the json column's bytes into text with the platform default charset, trims it and
     * parses it into a CommunityDoc. When the column is null or the JSON is malformed, the empty
     * CommunityDoc built above is returned.
     */
    public static CommunityDoc generate(Cursor cursor) {
        Gson gson = GsonHelper.newGson();
        CommunityDoc communityDTO = new CommunityDoc();
        if(cursor.getBlob(_JSON) != null) {
            try {
                communityDTO = gson.fromJson(new String(cursor.getBlob(_JSON)).trim(), new TypeToken<CommunityDoc>(){}.getType());
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }
        }
        return communityDTO;
    }

    /**
     * Removing the key's old rows before inserting means the cache holds exactly the new list
     * afterwards. For example, 4 communities produce a 4-element bulkInsert. Between the delete
     * and the insert, a reader sees no rows for the key.
     */
    public synchronized static void updateAll(Context context, String apiKey, List<CommunityDoc> communityDTOs){
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        contentResolver.delete(CacheProvider.CacheUri.AUTH_COMMUNITY_CACHE, selection, null);
        ContentValues[] contentValues = new ContentValues[communityDTOs.size()];
        for (int i = 0; i < communityDTOs.size(); i++) {
            contentValues[i] = deConstruct(apiKey, communityDTOs.get(i));
        }
        contentResolver.bulkInsert(CacheProvider.CacheUri.AUTH_COMMUNITY_CACHE, contentValues);
    }

    /**
     * getName supplies both keyword, the column searchCommunity matches, and communityName.
     */
    public static ContentValues deConstruct(String apikey , CommunityDoc communityDTO) {
        ContentValues values = new ContentValues();

        values.put(KEY_API_KEY, apikey);
        String json = GsonHelper.toJson(communityDTO);
        values.put(KEY_JSON, json);
        values.put(KEY_KEYWORD, communityDTO.getName());

        values.put(KEY_COMMUNITY_NAME, communityDTO.getName());

        return values;
    }

    /**
     * Collects every cached community for the key, or returns an empty list if there are none or
     * the cursor is null.
     */
    public static List<CommunityDoc> get(Context context, String apiKey) {
        List<CommunityDoc> communityDTOs = new ArrayList<CommunityDoc>();
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.AUTH_COMMUNITY_CACHE, PROJECTION, selection, null,   null);
            while (null != cursor && cursor.moveToNext()) {
                communityDTOs.add(generate(cursor));
            }
        } finally {
            Utils.close(cursor);
        }
        return communityDTOs;
    }

    /**
     * When a keyword is given, it is bound as "%keyword%", so "Park" matches "Green Park Court".
     * Otherwise, only the api_key condition applies.
     */
    public static List<CommunityDoc> searchCommunity(Context context, String apiKey, String keyword) {
        List<CommunityDoc> communityDTOs = new ArrayList<CommunityDoc>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        String[] selectionArgs = null;
        if(!Utils.isNullString(keyword)) {
            selection = selection + " AND " + KEY_KEYWORD + " LIKE ?";
            selectionArgs = new String[] {"%" + keyword + "%"};
        }
        // The logged clause holds a ? placeholder in place of the keyword.
        Log.d("aaa", selection);
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.AUTH_COMMUNITY_CACHE, PROJECTION, selection, selectionArgs,
                    null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    CommunityDoc communityDTO = generate(cursor);
                    communityDTOs.add(communityDTO);
                }
            }
        } finally {
            Utils.close(cursor);
        }
        return communityDTOs;
    }

}
