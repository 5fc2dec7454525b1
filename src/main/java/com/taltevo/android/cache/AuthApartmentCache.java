/*
 * Caches a list of apartments per api key, one row per apartment. Each row holds the apartment's
 * JSON, and its name is copied into both the keyword and apartmentName columns. updateAll replaces
 * a key's whole list by deleting its rows and then bulk inserting new ones built by deConstruct.
 * get returns every row for the key, and searchApartment narrows the rows by a substring of
 * keyword. Both turn rows back into objects through generate and return an empty list when nothing
 * matches.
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
import com.taltevo.rest.address.ApartmentDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AuthApartmentCache {
    private static final String TAG = AuthApartmentCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_auth_apartment";

    /**
     * Positions in PROJECTION: 1 is api_key and 2 is json. generate reads the JSON column by this
     * index.
     */
    private static final int _API_KEY = 1;
    private static final int _JSON = 2;

    public final static String KEY_MAIN_ID = BaseColumns._ID;
    public final static String KEY_API_KEY = "api_key";
    public final static String KEY_JSON = "json";
    public final static String KEY_KEYWORD = "keyword";
    public final static String KEY_APARTMENT_NAME = "apartmentName";

    public final static String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON,
            KEY_KEYWORD,
            KEY_APARTMENT_NAME
    };

    public final static String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            KEY_MAIN_ID         + " integer primary key autoincrement, " +
            KEY_API_KEY          + " text, " +
            KEY_JSON            + " text, " +
            KEY_KEYWORD            + " text, " +
            KEY_APARTMENT_NAME            + " text, " +
            "login_account bigint, "   +
            "table_version integer);";

    /**
     * Reads the json column as bytes, decodes them with the platform default charset, trims them
     * and parses the result. When the column is null or the text is not valid JSON, the freshly
     * constructed ApartmentDTO is returned instead.
     */
    public static ApartmentDTO generate(Cursor cursor) {
        Gson gson = GsonHelper.newGson();
        ApartmentDTO apartmentDTO = new ApartmentDTO();
        if(cursor.getBlob(_JSON) != null) {
            try {
                apartmentDTO = gson.fromJson(new String(cursor.getBlob(_JSON)).trim(), new TypeToken<ApartmentDTO>(){}.getType());
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }
        }
        return apartmentDTO;
    }

    /**
     * Rows for the key are deleted before the insert, so apartments missing from the new list do
     * not survive. For example, a list of 3 yields an array of 3 ContentValues in one bulkInsert.
     * An empty list leaves the key with no rows. The delete and insert are separate provider
     * calls, so a reader in between sees an empty list.
     */
    public synchronized static void updateAll(Context context, String apiKey, List<ApartmentDTO> apartmentDTOs){
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        contentResolver.delete(CacheProvider.CacheUri.AUTH_APARTMENT_CACHE, selection, null);
        ContentValues[] contentValues = new ContentValues[apartmentDTOs.size()];
        for (int i = 0; i < apartmentDTOs.size(); i++) {
            contentValues[i] = deConstruct(apiKey, apartmentDTOs.get(i));
        }
        contentResolver.bulkInsert(CacheProvider.CacheUri.AUTH_APARTMENT_CACHE, contentValues);
    }

    /**
     * The apartment name goes into keyword, the column that searchApartment matches against, and
     * also into apartmentName.
     */
    public static ContentValues deConstruct(String apiKey , ApartmentDTO apartmentDTO) {
        ContentValues values = new ContentValues();

        values.put(KEY_API_KEY, apiKey);
        String json = GsonHelper.toJson(apartmentDTO);
        values.put(KEY_JSON, json);
        values.put(KEY_KEYWORD, apartmentDTO.getApartmentName());

        values.put(KEY_APARTMENT_NAME, apartmentDTO.getApartmentName());

        return values;
    }

    public static List<ApartmentDTO> get(Context context, String apiKey) {
        List<ApartmentDTO> apartmentDTOs = new ArrayList<ApartmentDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.AUTH_APARTMENT_CACHE, PROJECTION, selection, null,
                    null);
            while (null != cursor && cursor.moveToNext()) {
                apartmentDTOs.add(generate(cursor));
            }
        } finally {
            Utils.close(cursor);
        }
        return apartmentDTOs;
    }

    /**
     * Without a keyword, this returns the same rows as get. With one, the keyword is bound as a
     * LIKE argument wrapped in %, so "A3" becomes "%A3%" and matches a name such as "Tower A3".
     */
    public static List<ApartmentDTO> searchApartment(Context context, String apiKey, String keyword) {
        List<ApartmentDTO> apartmentDTOs = new ArrayList<ApartmentDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        String[] selectionArgs = null;
        if(!Utils.isNullString(keyword)) {
            selection = selection + " AND " + KEY_KEYWORD + " LIKE ?";
            selectionArgs = new String[] {"%" + keyword + "%"};
        }
        // Logs the final where clause. The keyword itself is not in it because it is passed as a
        // bound argument.
        Log.d("aaa", selection);
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.AUTH_APARTMENT_CACHE, PROJECTION, selection, selectionArgs,
                    null);
            // A null cursor leaves the result as an empty list rather than null.
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    ApartmentDTO apartmentDTO = generate(cursor);
                    apartmentDTOs.add(apartmentDTO);
                }
            }
        } finally {
            Utils.close(cursor);
        }
        return apartmentDTOs;
    }

}
