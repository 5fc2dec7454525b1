/*
 * Caches a list of buildings per api key, one row per building. Each row stores the building's
 * JSON, with its name copied into the keyword and buildingName columns. updateAll swaps in a new
 * list by deleting the key's rows and then bulk inserting rows made by deConstruct. get and
 * searchBuilding query rows for the key, the latter also filtering by a substring of keyword, and
 * map each row back through generate. Both give an empty list when nothing matches.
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
import com.taltevo.rest.address.BuildingDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AuthBuildingCache {
    private static final String TAG = AuthBuildingCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_auth_building";

    /**
     * Indices into PROJECTION, where 1 is api_key and 2 is json. They must follow the array order.
     */
    private static final int _API_KEY = 1;
    private static final int _JSON = 2;

    public final static String KEY_MAIN_ID = BaseColumns._ID;
    public final static String KEY_API_KEY = "api_key";
    public final static String KEY_JSON = "json";
    public final static String KEY_KEYWORD = "keyword";
    public final static String KEY_BUILDING_NAME = "buildingName";

    public final static String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON,
            KEY_KEYWORD,
            KEY_BUILDING_NAME
    };

    public final static String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            KEY_MAIN_ID         + " integer primary key autoincrement, " +
            KEY_API_KEY          + " text, " +
            KEY_JSON            + " text, " +
            KEY_KEYWORD            + " text, " +
            KEY_BUILDING_NAME            + " text, " +
            "login_account bigint, "   +
            "table_version integer);";

    /**
     * Decodes the json column's bytes with the platform default charset, trims the text and parses
     * it. A null column or a JsonSyntaxException leaves the default BuildingDTO created above as
     * the result.
     */
    public static BuildingDTO generate(Cursor cursor) {
        Gson gson = GsonHelper.newGson();
        BuildingDTO buildingDTO = new BuildingDTO();
        if(cursor.getBlob(_JSON) != null) {
            try {
                buildingDTO = gson.fromJson(new String(cursor.getBlob(_JSON)).trim(), new TypeToken<BuildingDTO>(){}.getType());
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }
        }
        return buildingDTO;
    }

    /**
     * Delete comes first so buildings dropped from the new list disappear. Then one bulkInsert
     * writes one row per list entry, for example 5 rows for 5 buildings. Readers running between
     * the two calls see no buildings for the key.
     */
    public synchronized static void updateAll(Context context, String apiKey,List<BuildingDTO> buildingDTOs){
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        contentResolver.delete(CacheProvider.CacheUri.AUTH_BUILDING_CACHE, selection, null);
        ContentValues[] contentValues = new ContentValues[buildingDTOs.size()];
        for (int i = 0; i < buildingDTOs.size(); i++) {
            contentValues[i] = deConstruct(apiKey, buildingDTOs.get(i));
        }
        contentResolver.bulkInsert(CacheProvider.CacheUri.AUTH_BUILDING_CACHE, contentValues);
    }

    /**
     * The building name fills keyword, which searchBuilding filters on, as well as buildingName.
     */
    public static ContentValues deConstruct(String apikey , BuildingDTO buildingDTO) {
        ContentValues values = new ContentValues();

        values.put(KEY_API_KEY, apikey);
        String json = GsonHelper.toJson(buildingDTO);
        values.put(KEY_JSON, json);
        values.put(KEY_KEYWORD, buildingDTO.getBuildingName());

        values.put(KEY_BUILDING_NAME, buildingDTO.getBuildingName());

        return values;
    }

    /**
     * Returns every building cached for the key, in cursor order, or an empty list.
     */
    public static List<BuildingDTO> get(Context context, String apiKey) {
        List<BuildingDTO> buildingDTOs = new ArrayList<BuildingDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.AUTH_BUILDING_CACHE, PROJECTION, selection, null,   null);
            while (null != cursor && cursor.moveToNext()) {
                buildingDTOs.add(generate(cursor));
            }
        } finally {
            Utils.close(cursor);
        }
        return buildingDTOs;
    }

    /**
     * A keyword adds an AND clause with a bound LIKE argument. For example, "B" becomes "%B%" and
     * matches any name containing B. Without a keyword, all rows for the key are returned.
     */
    public static List<BuildingDTO> searchBuilding(Context context, String apiKey, String keyword) {
        List<BuildingDTO> buildingDTOs = new ArrayList<BuildingDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        String[] selectionArgs = null;
        if(!Utils.isNullString(keyword)) {
            selection = selection + " AND " + KEY_KEYWORD + " LIKE ?";
            selectionArgs = new String[] {"%" + keyword + "%"};
        }
        // Only the where clause is logged, because the keyword travels separately as a selection
        // argument.
        Log.d("aaa", selection);
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.AUTH_BUILDING_CACHE, PROJECTION, selection, selectionArgs,
                    null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BuildingDTO buildingDTO = generate(cursor);
                    buildingDTOs.add(buildingDTO);
                }
            }
        } finally {
            Utils.close(cursor);
        }
        return buildingDTOs;
    }

}
