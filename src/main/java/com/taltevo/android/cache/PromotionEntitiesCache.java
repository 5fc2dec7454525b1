/*
 * Caches a list of promotion entities per api_key as a single JSON text row in a content-provider
 * table. update replaces the key's row by deleting and then inserting, and get reads that row back
 * and parses it. When there is no row or the JSON fails to parse, get returns an empty list.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PromotionEntitiesCache {
    private static final String TAG = PromotionEntitiesCache.class.getSimpleName();

    public static final String TABLE_NAME = "table_promotion_entities";

    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_JSON = "json";

    /**
     * Positions in PROJECTION, valid only for cursors queried with PROJECTION.
     */
    private static final int _API_KEY = 1;
    private static final int _JSON = 2;

    public static final String SQL_CREATE_TABLE = ""
            + "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key autoincrement, "
            + "api_key text, "
            + "json text, "
            + "login_account bigint, "
            + "table_version integer"
            + ");";

    public static final String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON
    };

    /**
     * Parses the JSON column of the current row. Returns an empty list when the column is null or
     * the text is not valid JSON for the list type. Gson returns null for the text null, and that
     * null is passed on.
     */
    private static List<ModulePromotionEntityDTO> generate(Cursor cursor) {
        Gson gson = GsonHelper.newGson();
        List<ModulePromotionEntityDTO> responseDto = new ArrayList<>();
        if (null != cursor.getBlob(_JSON)) {
            try {
                // The JSON was put as a String but is read back as bytes, decoded with the
                // platform charset and trimmed before parsing.
                String content = new String(cursor.getBlob(_JSON)).trim();
                responseDto = gson.fromJson(content, new TypeToken<List<ModulePromotionEntityDTO>>() {}.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return responseDto;
    }

    public static ContentValues deConstruct(String apiKey, List<ModulePromotionEntityDTO> dtoList) {
        ContentValues values = new ContentValues();

        values.put(KEY_API_KEY, apiKey);
        values.put(KEY_JSON, GsonHelper.toJson(dtoList));

        return values;
    }

    /**
     * Delete and insert run under the class lock, so two updates cannot interleave. get takes no
     * lock, so a read between the two steps finds no row and returns an empty list.
     */
    public static synchronized void update(Context context, String apiKey, List<ModulePromotionEntityDTO> dtoList) {
        ContentResolver resolver = context.getContentResolver();
        String where = KEY_API_KEY + " = " + "'" + apiKey + "'";
        resolver.delete(CacheProvider.CacheUri.PROMOTION_ENTITIES_CACHE, where, null);

        // Each key gets a single row, with the whole list in one JSON value.
        ContentValues[] values = new ContentValues[1];
        values[0] = deConstruct(apiKey, dtoList);
        resolver.bulkInsert(CacheProvider.CacheUri.PROMOTION_ENTITIES_CACHE, values);
    }

    public static List<ModulePromotionEntityDTO> get(Context context, String apiKey) {
        List<ModulePromotionEntityDTO> responseDto = new ArrayList<ModulePromotionEntityDTO>();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String where = KEY_API_KEY + " = " + "'" + apiKey + "'";
            cursor = resolver.query(CacheProvider.CacheUri.PROMOTION_ENTITIES_CACHE, PROJECTION, where, null, null);
            // Only the first matching row is read. The return inside try still lets finally close
            // the cursor, after generate has finished with it.
            if (null != cursor && cursor.moveToNext()) {
                return generate(cursor);
            }
        } finally {
            Utils.close(cursor);
        }

        return responseDto;
    }
}
