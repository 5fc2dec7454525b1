/*
 * Caches AddressDTO results per api key in the provider's apartment table, one row per address.
 * Each address is serialised to JSON, and its apartment name is copied into a keyword column.
 * updateAll replaces a key's rows, get returns all of them, and searchApartment filters them by a
 * substring of the apartment name. generate and deContruct convert between rows and DTOs.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.address.AddressDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ApartmentCache {

    private static final String TAG = ApartmentCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_apartment";
    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_JSON = "json";
    /**
     * Holds the apartment name so searchApartment can filter in SQL without parsing the JSON.
     */
    public static final String KEY_KEYWORD = "keyword";

    public static final String[] PROJECTION = new String[]{
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_JSON,
            KEY_KEYWORD
    };

    public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_API_KEY + " text, "
            + KEY_JSON + " text, "
            + KEY_KEYWORD + " text, "
            + "login_account bigint, "
            + "table_version integer);";

    /**
     * Index 2 matches KEY_JSON in PROJECTION, which is the only column generate reads.
     */
    private final static int _API_KEY = 1;
    private final static int _JSON = 2;

    /**
     * The JSON column is read as bytes, decoded with the platform default charset and trimmed
     * before parsing. A null column or a parse error leaves the new empty AddressDTO in place, so
     * each row still contributes one element.
     */
    public static AddressDTO generate(Cursor c) {
        Gson gson = GsonHelper.newGson();
        AddressDTO addressDTO = new AddressDTO();
        if (null != c.getBlob(_JSON)) {
            try {
                addressDTO = gson.fromJson(new String(c.getBlob
                                        (_JSON)).trim(),

                        new TypeToken<AddressDTO>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return addressDTO;
    }

	/**
	 * Deletes every row for the key, then inserts one row per address, so an empty list leaves the
	 * key with no rows. responses is dereferenced for its size and must not be null.
	 */
	public static synchronized void updateAll(Context context, String apiKey, List<AddressDTO> responses) {
		ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = '" + apiKey + "'";
		contentResolver.delete(CacheProvider.CacheUri.APARTMENT_CACHE, selection, null);
		ContentValues[] contentValues = new ContentValues[responses.size()];
		for (int i = 0; i < responses.size(); i++) {
			contentValues[i] = deContruct(apiKey, responses.get(i));
		}
		contentResolver.bulkInsert(CacheProvider.CacheUri.APARTMENT_CACHE, contentValues);
    }

    public static ContentValues deContruct(String apiKey, AddressDTO addressDTO) {
        ContentValues values = new ContentValues();
        values.put(KEY_API_KEY, apiKey);
        values.put(KEY_JSON, GsonHelper.toJson(addressDTO));
        // The apartment name becomes the search keyword. A null name stores null, and such a row
        // never matches a LIKE filter.
        values.put(KEY_KEYWORD, addressDTO.getApartmentName());
        return values;
    }

    public static List<AddressDTO> get(Context context, String apiKey) {
        List<AddressDTO> addressDTOs = new ArrayList<AddressDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = null;
        String where = KEY_API_KEY + " = '" + apiKey + "'";
        try {
            c = contentResolver.query(CacheProvider.CacheUri.APARTMENT_CACHE, PROJECTION
                    , where, null, null);
            // The first moveToNext positions on the first row and the do/while visits the rest, so
            // every row is converted in provider order.
            if (null != c && c.moveToNext()) {
                do {
                    addressDTOs.add(generate(c));
                } while (c.moveToNext());
            } else {
                return addressDTOs;
            }
        } finally {
            Utils.close(c);
        }
        return addressDTOs;
    }

    public static List<AddressDTO> searchApartment(Context context, String apiKey, String keyword) {
        List<AddressDTO> addressDTOs = new ArrayList<AddressDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = null;
        String where = KEY_API_KEY + " = '" + apiKey + "'";
        // the keyword comes from user input, so it is bound as an argument
        String[] selectionArgs = null;
        // A null or empty keyword skips the filter and returns all rows for the key. Otherwise the
        // keyword is wrapped, so Park becomes %Park% and matches Green Park Tower. SQLite's LIKE
        // ignores ASCII case, and a % or _ inside the keyword keeps its wildcard meaning.
        if (!TextUtils.isEmpty(keyword)) {
            where += (" AND " + KEY_KEYWORD + " like ?");
            selectionArgs = new String[]{"%" + keyword + "%"};
        }
        try {
            c = contentResolver.query(CacheProvider.CacheUri.APARTMENT_CACHE, PROJECTION
                    , where, selectionArgs, null);
            // Same row walk as get, applied to the filtered rows.
            if (null != c && c.moveToNext()) {
                do {
                    addressDTOs.add(generate(c));
                } while (c.moveToNext());
            } else {
                return addressDTOs;
            }
        } finally {
            Utils.close(c);
        }
        return addressDTOs;
    }
}
