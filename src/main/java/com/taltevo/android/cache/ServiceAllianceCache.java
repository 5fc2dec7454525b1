/*
 * Caches lists of ServiceAllianceDTO in a provider table, one JSON row per api key. update
 * replaces the cached list by deleting every row for the key and inserting a single new one. get
 * reads that row back through generate, which parses the JSON into a list, and both select with
 * the key escaped by DatabaseUtils.sqlEscapeString.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ServiceAllianceCache {

	public static final String KEY_MAIN_ID = BaseColumns._ID;
	public static final String KEY_API_KEY = "api_key";
	public static final String KEY_JSON = "json";

	public static final String TABLE_NAME = "table_service_alliance";

	public static final String SQL_CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " ("
			+ KEY_MAIN_ID + " integer primary key autoincrement, "
			+ KEY_API_KEY + " text, "
			+ KEY_JSON + " text, "
			+ "login_account bigint, "
			+ "table_version integer);";

	/**
	 * Positions in PROJECTION: _JSON = 2 is the json column.
	 */
	private static final int _API_KEY = 1;
	private static final int _JSON = 2;

	public static final String[] PROJECTION =  new String[] {
			KEY_MAIN_ID, KEY_API_KEY, KEY_JSON
	};

	private static final String TAG = ServiceAllianceCache.class.getSimpleName();

	/**
	 * generate ServiceAllianceDTO list
	 */
    public static List<ServiceAllianceDTO> generate(Cursor c) {
		Gson gson = GsonHelper.newGson();
		List<ServiceAllianceDTO> responseDTOs = new ArrayList<ServiceAllianceDTO>();
		byte[] jsonBytes = c.getBlob(_JSON);
		if (jsonBytes != null) {
			try {
				String jsonStr = new String(jsonBytes).trim();
				Type listType = new TypeToken<List<ServiceAllianceDTO>>() {
				}.getType();

				responseDTOs = (List<ServiceAllianceDTO>) gson.fromJson(
						jsonStr, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		return responseDTOs;
	}

    /**
     * convert data to ContentValues
     */
    public static ContentValues deConstruct(String apiKey, List<ServiceAllianceDTO> responseDTOs){
        ContentValues values = new ContentValues();
        values.put(KEY_API_KEY, apiKey);
        values.put(KEY_JSON, GsonHelper.toJson(responseDTOs));

        return values;
    }


    /**
	 * save to cache
	 */
	public synchronized static void update(Context context, String apiKey, List<ServiceAllianceDTO> responseDTOs){
		ContentResolver resovler = context.getContentResolver();
		// String.valueOf turns a null apiKey into the text null, and sqlEscapeString quotes the
		// key and doubles any single quote inside it.
		String selection = KEY_API_KEY + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(apiKey));

		//delete old
		resovler.delete(CacheProvider.CacheUri.SERVICE_ALLIANCE_CACHE, selection, null);

		//insert new
		ContentValues[] contentValues = new ContentValues[1];
		// Deleting before inserting leaves one row per key after each update, however many existed
		// before.
		contentValues[0] = deConstruct(apiKey, responseDTOs);
		resovler.bulkInsert(CacheProvider.CacheUri.SERVICE_ALLIANCE_CACHE, contentValues);
	}
    
	/**
	 * get ServiceAllianceDTO list
	 */
	public static List<ServiceAllianceDTO> get(Context context, String apiKey) {
        // Starts as an empty list, so a missing key or a null cursor returns empty rather than
        // null.
        List<ServiceAllianceDTO> responseDTOs = new ArrayList<ServiceAllianceDTO>();

		ContentResolver resolver = context.getContentResolver();
		String selection = KEY_API_KEY + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(apiKey));
		Cursor cursor = null;
		try {
			cursor = resolver.query(CacheProvider.CacheUri.SERVICE_ALLIANCE_CACHE, PROJECTION, selection, null, null);
			if (null != cursor&& cursor.moveToNext()) {
                responseDTOs = generate(cursor);
            }
		} finally {
			Utils.close(cursor);
		}
		return responseDTOs;
    }

}
