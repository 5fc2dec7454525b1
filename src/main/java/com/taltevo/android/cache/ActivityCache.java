/*
 * Caches ActivityDTO objects through the app's CacheProvider, one row per activity and api key.
 * Each row stores the full object as JSON, with its activity and post ids copied into columns for
 * selection. deContruct and build convert between a DTO and a row, and the static methods query,
 * replace, append, rewrite and delete rows through the ContentResolver. The synchronized write
 * methods share the class lock, so they don't interleave with each other within one process; reads
 * and deleteByApiKey take no lock.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;

import java.util.List;

public class ActivityCache {

    private static final String TAG = ActivityCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_activity";
    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_JSON = "json";
    public static final String KEY_ACTIVITY_ID = "activity_id";
    public static final String KEY_POST_ID = "post_id";

    public static final String[] PROJECTION = new String[]{
            KEY_MAIN_ID, KEY_API_KEY, KEY_JSON,
            KEY_ACTIVITY_ID, KEY_POST_ID
    };

    /**
     * login_account and table_version are created in the table but never written by this class.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_API_KEY + " text, "
            + KEY_JSON + " text, "
            + KEY_ACTIVITY_ID + " bigint, "
            + KEY_POST_ID + " bigint, "
            + "login_account bigint, "
            + "table_version integer);";

    /**
     * Column indexes into PROJECTION, where 0 is _id. build relies on _JSON matching the position
     * of KEY_JSON, so any cursor passed to it must use PROJECTION or the same leading column
     * order.
     */
    private final static int _API_KEY = 1;
    private final static int _JSON = 2;
    private final static int _ACTIVITY_ID = 3;
    private final static int _POST_ID = 4;

    public static ActivityDTO build(Cursor c) {
        // Reads only the JSON column at the current cursor row; the id columns are not needed
        // because the JSON holds the whole object.
        return null == c ? null : GsonHelper.fromJson(c.getString(_JSON), ActivityDTO.class);
    }

    /**
     * res must be non-null because its ids are read. The apiKey is written into each row so later
     * selects and deletes can be scoped by key.
     */
    public static ContentValues deContruct(String apiKey, ActivityDTO res) {
        ContentValues values = new ContentValues();
        values.put(KEY_API_KEY, apiKey);
        values.put(KEY_JSON, GsonHelper.toJson(res));
        values.put(KEY_ACTIVITY_ID, res.getActivityId());
        values.put(KEY_POST_ID, res.getPostId());
        return values;
    }

	public static synchronized void updateAll(Context context, String apiKey, List<ActivityDTO> responses) {
		ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = '" + apiKey + "'";
        
        // A null or empty list clears every row for this key and returns, instead of sending an
        // empty batch to the provider.
        if (responses == null || responses.size() == 0) {
        	contentResolver.delete(CacheProvider.CacheUri.ACTIVITY, selection, null);
        	return;
        }
		
		ContentValues[] contentValues = new ContentValues[responses.size()];
		for (int i = 0; i < responses.size(); i++) {
			contentValues[i] = deContruct(apiKey, responses.get(i));
		}
		// The new rows and the key selection travel together in one Bundle to the provider's
		// function_cache call, so the provider receives both the rows and the scope they belong to
		// in a single request.
		Bundle bundle = CacheUtil.toBundle(CacheProvider.CacheUri.ACTIVITY, selection, null, contentValues);
		contentResolver.call(CacheProvider.CacheUri.ACTIVITY, "function_cache", null, bundle);
	}

    public static ActivityDTO getByActivityId(Context context, Long activityId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = null;
        ActivityDTO res = null;
        // A null Long yields the text activity_id = null, which SQL never matches, so the result
        // is null.
        String selection = KEY_ACTIVITY_ID + " = " + activityId;
        try {
            c = contentResolver.query(CacheProvider.CacheUri.ACTIVITY, PROJECTION, selection, null, null);
            // Only the first row is converted. An activity cached under several api keys yields
            // whichever row the provider returns first, since no sort order is given.
            if (null != c && c.moveToFirst()) {
                res = build(c);
            }
        } finally {
            // Utils.close runs in finally, so the cursor is released even if build throws.
            Utils.close(c);
        }
        return res;
    }

	public static synchronized void incrementUpdate(Context context, String apiKey, List<ActivityDTO> responses) {
		// Appends rows without deleting anything first. An empty or null list does nothing here,
		// whereas updateAll clears the key in that case.
		if (responses == null || responses.size() == 0) {
			return;
		}

        ContentResolver contentResolver = context.getContentResolver();
        
        ContentValues[] contentValues = new ContentValues[responses.size()];
        for (int i = 0; i < responses.size(); i++) {
        	contentValues[i] = ActivityCache.deContruct(apiKey, responses.get(i));
        }

        contentResolver.bulkInsert(CacheProvider.CacheUri.ACTIVITY, contentValues);
    }

    public static void deleteByApiKey(Context context, String apiKey, ActivityDTO res) {
        if (Utils.isNullString(apiKey) || res == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Scoped to one key and one activity, so copies of the same activity cached under other
        // keys remain.
        String selection = KEY_API_KEY + " = '" + apiKey + "' AND " + KEY_ACTIVITY_ID + " = " + res.getActivityId();
        contentResolver.delete(CacheProvider.CacheUri.ACTIVITY, selection, null);
    }

    public static synchronized void updateItem(Context context, ActivityDTO res) {
        if (null == res) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Finds every api key that holds this activity, then rewrites each of those rows with the
        // new JSON while keeping its own key. For example, activity 7 cached under keys A and B
        // receives two updates, one per key.
        String selection = KEY_ACTIVITY_ID + " = " + res.getActivityId();
        Cursor c = null;
        try {
            c = contentResolver.query(CacheProvider.CacheUri.ACTIVITY, new
                            String[]{KEY_API_KEY},
                    selection, null, null);
            if (null != c) {
                while (c.moveToNext()) {
                    ContentValues values = ActivityCache.deContruct(c.getString(0),
                            res);
                    StringBuffer where = new StringBuffer();
                    where.append(KEY_ACTIVITY_ID + " = " + res.getActivityId());
                    where.append(" AND ");
                    where.append(KEY_API_KEY + " = '" + c.getString(0) + "'");
                    contentResolver.update(CacheProvider.CacheUri
                            .ACTIVITY, values, where.toString(), null);
                }
            }
        } finally {
            Utils.close(c);
        }
    }

    public static synchronized void deleteItemByActivityId(Context context, long activityId) {
        // An id of 0 is treated as no id and ignored. Any other id is deleted under every api key.
        if (activityId == 0) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_ACTIVITY_ID + " = " + activityId;
        contentResolver.delete(CacheProvider.CacheUri.ACTIVITY, selection, null);
    }
}
