/*
 * Caches one list of ActivityCategoryDTO per api key as a single JSON row in the provider's
 * activity-category table. update replaces the row for a key by deleting then inserting, and get
 * reads it back. generate and deContruct convert between the list and the row.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ActivityCategoryCache {

    /**
     * Indexes into PROJECTION. generate reads column 2, the JSON, so its cursor must come from a
     * query that uses PROJECTION.
     */
    private final static int _API_KEY = 1;
    private final static int _JSON = 2;
    public static final String TABLE_NAME = "table_activity_category";
    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_JSON = "json";
    public static final String[] PROJECTION = new String[]{
            KEY_MAIN_ID, KEY_API_KEY, KEY_JSON,
    };

    public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_API_KEY + " text, "
            + KEY_JSON + " text, "
            + "login_account bigint, "
            + "table_version integer);";

    /**
     * The cursor must already sit on a row. A null JSON column, or JSON that fails to parse,
     * leaves the freshly created empty list; the parse error is only printed.
     */
    public static List<ActivityCategoryDTO> generate(Cursor c) {
        Gson gson = GsonHelper.newGson();
        List<ActivityCategoryDTO> responses = new ArrayList<>();
        if (null != c.getString(_JSON)) {
            try {
                responses = gson.fromJson(c.getString(_JSON),
                        new TypeToken<List<ActivityCategoryDTO>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return responses;
    }

    public static ContentValues deContruct(String apiKey, List<ActivityCategoryDTO> responses) {
        ContentValues values = new ContentValues();
        values.put(KEY_API_KEY, apiKey);
        values.put(KEY_JSON, GsonHelper.toJson(responses));
        return values;
    }

	/**
	 * The whole list becomes the JSON of one row, so after the delete and insert, this class's
	 * writes leave one row per key.
	 */
	public static synchronized void update(Context context, String apiKey, List<ActivityCategoryDTO> responses) {
		ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = '" + apiKey + "'";
		contentResolver.delete(CacheProvider.CacheUri.ACTIVITY_CATEGORY_CACHE, selection, null);
		
		ContentValues[] contentValues = new ContentValues[1];
		contentValues[0] = deContruct(apiKey, responses);
		
		contentResolver.bulkInsert(CacheProvider.CacheUri.ACTIVITY_CATEGORY_CACHE, contentValues);
    }

    public static List<ActivityCategoryDTO> get(Context context, String apiKey) {
        List<ActivityCategoryDTO> responses = new ArrayList<ActivityCategoryDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = null;
        String selection = KEY_API_KEY + " = '" + apiKey + "'";
        try {
            c = contentResolver.query(CacheProvider.CacheUri.ACTIVITY_CATEGORY_CACHE, PROJECTION, selection, null, null);
            // moveToNext on a fresh cursor moves to the first row, and only that row is read. When
            // there is no row, the empty list is returned and finally still closes the cursor.
            if (null != c && c.moveToNext()) {
                responses = ActivityCategoryCache.generate(c);
            } else {
                return responses;
            }
        } finally {
            Utils.close(c);
        }
        return responses;
    }
}
