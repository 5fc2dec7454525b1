/*
 * Caches one community map initialisation object per api key, stored as a JSON string in a single
 * row. update replaces the key's row by deleting it and inserting one new row made by deConstruct,
 * and it ignores a null object. get reads the first matching row through generate. build is a
 * second row parser that reads the same column as a string and lets parse errors propagate.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.community_map.CommunityMapInitDataDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class CommunityMapCache {
    private static final String TAG = CommunityMapCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_map";

    /**
     * Indices into PROJECTION: 1 is api_key and 2 is json.
     */
    private static final int _API_KEY = 1;
    private static final int _JSON = 2;

    public final static String KEY_MAIN_ID = BaseColumns._ID;
    public final static String KEY_API_KEY = "api_key";
    public final static String KEY_JSON = "json";

    public final static String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON
    };

    public final static String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            KEY_MAIN_ID         + " integer primary key autoincrement, " +
            KEY_API_KEY          + " text, " +
            KEY_JSON            + " text, " +
            "login_account bigint, "   +
            "table_version integer);";

    /**
     * Returns null for a null cursor. Otherwise it parses the json column of the cursor's current
     * row, so the caller must already have moved the cursor onto a row. No exception from parsing
     * is caught here.
     */
    public static CommunityMapInitDataDTO build(Cursor cursor) {
        CommunityMapInitDataDTO response = null;
        if(cursor != null)
            response = GsonHelper.fromJson(cursor.getString(_JSON), CommunityMapInitDataDTO.class);
        return response;
    }

    /**
     * Reads the column as bytes, decodes them with the platform default charset, trims the text
     * and parses it. A null column or a JsonSyntaxException yields the default object created
     * above.
     */
    public static CommunityMapInitDataDTO generate(Cursor cursor) {
        Gson gson = GsonHelper.newGson();
        CommunityMapInitDataDTO mapInitDataDTO = new CommunityMapInitDataDTO();
        if(cursor.getBlob(_JSON) != null) {
            try {
                mapInitDataDTO = gson.fromJson(new String(cursor.getBlob(_JSON)).trim(), CommunityMapInitDataDTO.class);
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }
        }
        return mapInitDataDTO;
    }

    public static ContentValues deConstruct(String apikey , CommunityMapInitDataDTO mapInitDataDTO) {
        ContentValues values = new ContentValues();

        values.put(KEY_API_KEY, apikey);
        String json = GsonHelper.toJson(mapInitDataDTO);
        values.put(KEY_JSON, json);
        return values;
    }

    /**
     * A null DTO changes nothing, so any earlier cached map for the key stays in place. Deleting
     * before the one-element bulkInsert leaves at most one row per key written by this method.
     */
    public synchronized static void update(Context context, String apiKey , CommunityMapInitDataDTO mapInitDataDTO) {
        if(mapInitDataDTO!=null) {
            ContentResolver contentResolver = context.getContentResolver();
            String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
            contentResolver.delete(CacheProvider.CacheUri.COMMUNITY_MAP_CACHE, selection, null);
            ContentValues[] contentValues = new ContentValues[1];
            contentValues[0] = deConstruct(apiKey, mapInitDataDTO);
            contentResolver.bulkInsert(CacheProvider.CacheUri.COMMUNITY_MAP_CACHE, contentValues);
        }
    }

    /**
     * Returns the first cached map for the key, or null when no row matches or the cursor is null.
     */
    public static CommunityMapInitDataDTO get(Context context, String apiKey) {
        CommunityMapInitDataDTO communityMapInitDataDTO = null;
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.COMMUNITY_MAP_CACHE, PROJECTION, selection, null,null);
            if (null != cursor && cursor.moveToNext()) {
                communityMapInitDataDTO =  generate(cursor);
            }
        } finally {
            Utils.close(cursor);
        }
        return communityMapInitDataDTO;
    }
}
