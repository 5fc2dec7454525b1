/*
 * Stores and reads back the filter items of a list, keyed by api key. updateAll turns each item
 * into a row holding its name, id and data as JSON, then passes the rows and the api key selection
 * to the cache provider's FUNCTION_CACHE call. get reads the rows in _id order and rebuilds the
 * items, parsing the JSON as the class the caller gives.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.modual.launchpad.view.FilterView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter items of a list request (table_bulletin_filter_cache), per api key; an item's data is
 * kept as JSON and read back as the class given.
 */
public class BulletinFilterCache {
    private static final String WHERE = "api_key = ?";

    public static void updateAll(Context context, String apiKey, List<FilterView.FilterItem> items) {
        // A null list gives an empty row array, which is still sent with the api key selection.
        ContentValues[] values = new ContentValues[items == null ? 0 : items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put("api_key", apiKey);
            values[i].put("id", items.get(i).id);
            values[i].put("name", items.get(i).name);
            values[i].put("json", GsonHelper.toJson(items.get(i).data));
        }
        context.getContentResolver().call(CacheProvider.CacheUri.CONTENT_BULLETIN_FILTER_CACHE, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.CONTENT_BULLETIN_FILTER_CACHE, WHERE, new String[]{apiKey}, values));
    }

    /**
     * T only types dataClass; the item holds the parsed data as an Object.
     */
    public static <T> List<FilterView.FilterItem> get(Context context, String apiKey, Class<T> dataClass) {
        List<FilterView.FilterItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_BULLETIN_FILTER_CACHE,
                new String[]{"name", "id", "json"}, WHERE, new String[]{apiKey}, "_id");
        try {
            while (cursor != null && cursor.moveToNext()) {
                // The indexes follow the projection: 0 is name, 1 is id and 2 is json.
                items.add(new FilterView.FilterItem(cursor.getString(0), cursor.getLong(1), (Object) GsonHelper.fromJson(cursor.getString(2), dataClass)));
            }
        } finally {
            Utils.close(cursor);
        }
        return items;
    }
}
