/*
 * Caches enterprise details per api key as JSON text in the cache provider's enterprise table,
 * storing the enterprise name and address in extra columns. updateAll deletes the key's rows and
 * then bulk-inserts one row per DTO built by deConstruct. It is synchronized on the class, so
 * concurrent updateAll calls do not interleave their delete and insert. get returns all rows for
 * the key, and searchEnterprise adds a LIKE filter on the name column. Both parse rows with
 * generate.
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
import com.taltevo.rest.techpark.expansion.EnterpriseDetailDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseDetailCache {
    private static final String TAG = EnterpriseDetailCache.class.getSimpleName();

    public static final String TABLE_NAME = "table_enterprise";
    public static final String KEY_MAIN_ID = BaseColumns._ID;
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_JSON = "json";
    /**企业名称，用于搜索。*/
    public static final String KEY_KEYWORD = "keyword";
    /**
     * Holds the DTO's address, not a separate building field.
     */
    public static final String KEY_BUILDING_NAME = "buildingName";

    public static final String SQL_CREATE_TABLE =   "create table if not exists " + TABLE_NAME + " (" +
            KEY_MAIN_ID + " integer primary key autoincrement, " +
            KEY_API_KEY + " text, " +
            KEY_JSON + " text, " +
            KEY_KEYWORD + " text, " +
            KEY_BUILDING_NAME + " text, " +
            "login_account bigint, " +
            "table_version integer);";


    /**
     * generate reads JSON at index 2 of this array, so the order must not change.
     */
    public static final String[] PROJECTION = {
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON,
            KEY_KEYWORD,
            KEY_BUILDING_NAME,
    };
    private static final int _API_KEY = 1;
    private static final int _JSON = 2;

    /**
     * Parses the JSON column of the cursor's current row into a DTO. A null column, or JSON that
     * fails with JsonSyntaxException, yields an empty new DTO rather than null. The bytes are
     * turned into text with the platform default charset and trimmed before parsing.
     */
    public static EnterpriseDetailDTO generate(Cursor cursor){
            Gson gson = GsonHelper.newGson();
            EnterpriseDetailDTO enterpriseInfoDTO = new EnterpriseDetailDTO();

            if (cursor.getBlob(_JSON) != null){
                try {
                    enterpriseInfoDTO = gson.fromJson(new String(cursor.getBlob(_JSON)).trim(), new TypeToken<EnterpriseDetailDTO>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        return enterpriseInfoDTO;
    }

    public synchronized static void updateAll(Context context, String apiKey, List<EnterpriseDetailDTO> enterprises){
        ContentResolver resolver = context.getContentResolver();
        String selection = EnterpriseDetailCache.KEY_API_KEY + " = '" + apiKey + "'";
        // The old rows for the key are deleted first. An empty enterprises list then inserts
        // nothing, leaving the key with no cached rows.
        resolver.delete(CacheProvider.CacheUri.ENTERPRISE_DETAIL_CACHE, selection, null);

        ContentValues[] contentValues = new ContentValues[enterprises.size()];
        for(int i = 0; i < enterprises.size(); i++){
            contentValues[i] = deConstruct(apiKey, enterprises.get(i));
        }
        resolver.bulkInsert(CacheProvider.CacheUri.ENTERPRISE_DETAIL_CACHE, contentValues);
    }

    /**
     * Builds one row for the DTO. The keyword column receives the enterprise name, which
     * searchEnterprise matches against.
     */
    public static ContentValues deConstruct(String apiKey, EnterpriseDetailDTO model) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(EnterpriseDetailCache.KEY_API_KEY, apiKey);
        contentvalues.put(EnterpriseDetailCache.KEY_JSON, GsonHelper.toJson(model));
        contentvalues.put(EnterpriseDetailCache.KEY_KEYWORD, model.getEnterpriseName());
        contentvalues.put(EnterpriseDetailCache.KEY_BUILDING_NAME, model.getAddress());
        return contentvalues;
    }

    /**
     * Returns every cached enterprise for the api key, or an empty list when there are none or the
     * cursor is null.
     */
    public static List<EnterpriseDetailDTO> get(Context context, String apiKey){
        List<EnterpriseDetailDTO> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String selection = EnterpriseDetailCache.KEY_API_KEY + " = '" + apiKey + "'";
        Cursor cursor = null;
        try {
            cursor = resolver.query(CacheProvider.CacheUri.ENTERPRISE_DETAIL_CACHE, EnterpriseDetailCache.PROJECTION, selection, null, null);
            /***
             * 如果存在记录
             */
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    list.add(generate(cursor));
                }
            }
        } finally {
            Utils.close(cursor);
        }
        return list;
    }

    public static List<EnterpriseDetailDTO> searchEnterprise(Context context, String apiKey, String keyword) {
        List<EnterpriseDetailDTO> list = new ArrayList<>();
        ContentResolver resolver;
        resolver = context.getContentResolver();
        String selection = EnterpriseDetailCache.KEY_API_KEY + " = '" + apiKey + "'";
        String[] selectionArgs = null;
        // With a non-empty keyword, the name is matched as a bound parameter wrapped in '%', so
        // "abc" becomes "%abc%" and finds names containing it. Without a keyword the result equals
        // get.
        if (!Utils.isNullString(keyword)) {
            selection += " AND "
                + KEY_KEYWORD + " LIKE ?";
            selectionArgs = new String[]{"%" + keyword + "%"};
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(CacheProvider.CacheUri.ENTERPRISE_DETAIL_CACHE, EnterpriseDetailCache.PROJECTION, selection, selectionArgs, null);
            /***
             * 如果存在记录
             */
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    list.add(generate(cursor));
                }
            }
        } finally {
            Utils.close(cursor);
        }
        return list;
    }

}
