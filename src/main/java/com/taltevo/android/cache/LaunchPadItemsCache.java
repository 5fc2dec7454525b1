/*
 * Caches launch pad item lists under the triple of scene token, path and instance config, through
 * CacheProvider.CacheUri.CONTENT_LAUNCHPAD_ITEMS. Each whole list is stored as one JSON row:
 * deConstruct serializes it, update upserts it by the three keys, and get reads the first matching
 * row back through build. build then sorts the items with sortLaunchPadItems.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LaunchPadItemsCache {
    public static final String TABLE_NAME = "table_launchpad_items";
    public static final String KEY_MAIN_ID = "_id";

    public static final String KEY_SCENE_TOKEN = "scene_token";
    public static final String KEY_PATH = "path";
    public static final String KEY_INSTANCE_CONFIG = "instance_config";
    public static final String KEY_JSON = "json";

    /**
     * login_account and table_version are created here but are not written or read through
     * PROJECTION by this class.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME
            + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
                + KEY_SCENE_TOKEN + " text, "
                + KEY_PATH + " text, "
                + KEY_INSTANCE_CONFIG + " text, "
                + KEY_JSON + " text, "
                + "login_account bigint, "
                + "table_version integer" + ");";


    public static final String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_SCENE_TOKEN,
            KEY_PATH,
            KEY_INSTANCE_CONFIG,
            KEY_JSON
    };
    /**
     * Positions of the columns in PROJECTION; build reads the JSON by its position.
     */
    private static final int _MAIN_ID = 0;
    private static final int _SCENE_TOKEN = 1;
    private static final int _PATH = 2;
    private static final int _INSTANCE_CONFIG = 3;
    private static final int _JSON = 4;

    private static final String TAG = LaunchPadItemsCache.class.getName();

    /**
     * Parses the JSON blob of the cursor's current row into a list. A null blob or a
     * JsonSyntaxException leaves the empty list made above. The list is then sorted in place by
     * default order, so callers get items in display order rather than stored order.
     */
    public static List<LaunchPadItemDTO> build(Cursor cursor) {
        Gson gson = GsonHelper.newGson();
        List<LaunchPadItemDTO> launchPadItemDTOs = new ArrayList<>();

        if (cursor.getBlob(_JSON) != null) {
            try {
                launchPadItemDTOs = gson.fromJson(new String(cursor.getBlob(_JSON)),
                        new TypeToken<List<LaunchPadItemDTO>>(){}.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        sortLaunchPadItems(launchPadItemDTOs);
        return launchPadItemDTOs;
    }

    /**
     * Returns null when the list is null, empty or starts with a null item. Otherwise the path
     * column comes from the first item's location, and the whole list is stored as JSON bytes in
     * the platform default charset.
     */
    public static ContentValues deConstruct(String sceneToken, String instanceConfig,
                                               List<LaunchPadItemDTO> launchPadItemDTOs) {
        Gson gson = GsonHelper.newGson();
        ContentValues contentValues = new ContentValues();

        if (launchPadItemDTOs == null || launchPadItemDTOs.size() == 0 || launchPadItemDTOs.get(0) == null) {
            return null;
        }

        LaunchPadItemDTO launchPadItemDTO = launchPadItemDTOs.get(0);

        contentValues.put(KEY_SCENE_TOKEN, sceneToken);
        contentValues.put(KEY_PATH, launchPadItemDTO.getItemLocation());
        contentValues.put(KEY_INSTANCE_CONFIG, instanceConfig);
        contentValues.put(KEY_JSON, gson.toJson(launchPadItemDTOs).getBytes());

        return contentValues;
    }

    /**
     * Upserts one list row. deConstruct runs before the lookup, and a null result (an empty list
     * or a null first item) ends the call with no write. The method is synchronized on the class
     * so concurrent calls cannot both insert the same key.
     */
    public synchronized static void update(Context context, String sceneToken,
                                           String itemLoaction, String instanceConfig, List<LaunchPadItemDTO> launchPadItemDTOs) {
        if (context == null || launchPadItemDTOs == null) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        ContentValues contentValues = deConstruct(sceneToken, instanceConfig, launchPadItemDTOs);
        // The lookup matches the path column against the itemLoaction argument, while the written
        // row takes its path from the first item's location. String.valueOf turns a null argument
        // into the text "null".
        String where = KEY_SCENE_TOKEN + " = ?"
                + " AND " + KEY_PATH + " = ?"
                + " AND " + KEY_INSTANCE_CONFIG + " = ?";
        String[] whereArgs = new String[]{String.valueOf(sceneToken), String.valueOf(itemLoaction),
                String.valueOf(instanceConfig)};

        if (contentValues == null)
            return;

        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_ITEMS, PROJECTION, where, whereArgs, null);
            // Existing matching rows are overwritten in place; otherwise one new row is inserted.
            if (cursor != null && cursor.getCount() > 0) {
                contentResolver.update(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_ITEMS, contentValues, where, whereArgs);
            } else {
                contentResolver.insert(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_ITEMS, contentValues);
            }
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * Returns the sorted items of the first row matching all three keys, or an empty list when the
     * cursor is null or no row matches; the result is never null.
     */
    public static List<LaunchPadItemDTO> get(Context context, String sceneToken, String itemLocation, String instanceConfig) {
        List<LaunchPadItemDTO> launchPadItemDTOs = new ArrayList<LaunchPadItemDTO>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String where = KEY_SCENE_TOKEN + " = ?"
                + " AND " + KEY_PATH + " = ?"
                + " AND " + KEY_INSTANCE_CONFIG + " = ?";
        String[] whereArgs = new String[]{String.valueOf(sceneToken), String.valueOf(itemLocation),
                String.valueOf(instanceConfig)};

        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_ITEMS, PROJECTION, where, whereArgs, null);
            if (cursor == null || !cursor.moveToNext()) {
                return launchPadItemDTOs;
            }
            launchPadItemDTOs = build(cursor);
        } finally {
            Utils.close(cursor);
        }
        return launchPadItemDTOs;
    }

    /**
     * Sorts in place, ascending by defaultOrder, with a null item or a null order counted as 0.
     * Collections.sort is stable, so equal orders keep their list order; for example, orders 3,
     * null and 1 come out as null, 1, 3.
     */
    public static void sortLaunchPadItems(List<LaunchPadItemDTO> launchPadItemDTOs) {
    	if (launchPadItemDTOs == null || launchPadItemDTOs.size() == 0) {
    		return;
    	}
		Collections.sort(launchPadItemDTOs, new Comparator<LaunchPadItemDTO>() {
			public int compare(LaunchPadItemDTO item1, LaunchPadItemDTO item2) {
				return (item1 != null && item1.getDefaultOrder() != null ? item1.getDefaultOrder() : 0)
						- (item2 != null && item2.getDefaultOrder() != null ? item2.getDefaultOrder() : 0);
			}
		});
	}

}
