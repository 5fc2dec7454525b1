/*
 * Caches one punch day status response per calendar day through the content provider, as JSON text
 * in a row keyed by year, zero-based month and day of month. Each public method turns its time
 * into those three numbers with a default-zone Calendar and builds the same equality selection,
 * then deletes, upserts or reads the matching rows. All three are static synchronized, so their
 * calls are serialized on the class object within one process.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;

import java.util.Calendar;
import java.util.Date;

public class PunchDayStatusCache {

    private static final String TAG = "PunchDayStatusCache";

    public static final Uri URI = CacheProvider.CacheUri.PUNCH_DAY_STATUS_CACHE;

    public static final String TABLE_NAME = "table_punch_day_status";

    /**create table*/
    public static final String KEY_MAIN_ID = BaseColumns._ID;
    public static final String KEY_YEAR = "year";
    public static final String KEY_MONTH = "month";
    public static final String KEY_DAY = "day";
    public static final String KEY_JSON_STATUS = "json_status";

    /**
     * Year, month and day have no unique constraint, so the schema allows two rows for one day;
     * update's query-first step is what avoids creating them.
     */
    public static final String SQL_CRATE_TABLE = "create table if not exists "
            + TABLE_NAME + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_YEAR + " integer, "
            + KEY_MONTH + " integer, "
            + KEY_DAY + " integer, "
            + KEY_JSON_STATUS + " text, "
            + "login_account bigint, "
            + "table_version integer); ";

    /**
     * Order matters: the index constants below are positions in this array, so _JSON_STATUS = 4
     * reads the fifth column, json_status.
     */
    private static final String[] PROJECTION =  new String[] {
            KEY_MAIN_ID,
            KEY_YEAR,
            KEY_MONTH,
            KEY_DAY,
            KEY_JSON_STATUS,
    };

    /**select data*/
    private static final int _MAIN_ID = 0;
    private static final int _YEAR = 1;
    private static final int _MONTH = 2;
    private static final int _DAY = 3;
    private static final int _JSON_STATUS = 4;


    /**
     * The JSON column is put only for a non-null response; update never passes null, so every row
     * it writes carries JSON.
     */
    private static ContentValues toContentValues(int year, int month, int day, GetPunchDayStatusResponse response) {
        ContentValues values = new ContentValues();
        values.put(KEY_YEAR, year);
        values.put(KEY_MONTH, month);
        values.put(KEY_DAY, day);
        if (null != response) {
            values.put(KEY_JSON_STATUS, GsonHelper.toJson(response));
        }
        return values;
    }

    /**
     * Removes every row for the calendar day containing date, duplicates included, and returns the
     * count reported by the resolver. Calendar.MONTH starts at 0, so day 5 of the third month
     * selects month = '2' AND day = '5'. SQLite applies the columns' integer affinity to the
     * quoted literals, so they match the stored integers.
     */
    public synchronized static int delete(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_YEAR + " = '" + year + "'" + " AND " + KEY_MONTH + " = '" + month + "'" + " AND " + KEY_DAY + " = '" + day + "'";
        int result = resolver.delete(URI, selection, null);

        return result;
    }

    /**
     * update status
     * @param queryTime day
     */
    public synchronized static void update(Context context, Long queryTime, GetPunchDayStatusResponse response) {
        // A null response leaves the cache untouched rather than clearing the day; delete is the
        // way to remove it.
        if (null == response) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        ContentResolver resolver = context.getContentResolver();

        calendar.setTime(new Date(queryTime));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        ContentValues values = toContentValues(year, month, day, response);

        Cursor cursor = null;
        String selection = KEY_YEAR + " = '" + year + "'" + " AND " + KEY_MONTH + " = '" + month + "'" + " AND " + KEY_DAY + " = '" + day + "'";

        try {
            // Query first to choose between update and insert; if several rows already match,
            // update rewrites all of them with the new JSON.
            cursor = resolver.query(CacheProvider.CacheUri.PUNCH_DAY_STATUS_CACHE, PROJECTION, selection, null, null);
            if (cursor != null && cursor.moveToNext()) {
                resolver.update(CacheProvider.CacheUri.PUNCH_DAY_STATUS_CACHE, values, selection, null);
            } else {
                resolver.insert(CacheProvider.CacheUri.PUNCH_DAY_STATUS_CACHE, values);
            }
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * query
     * @param date day to look up
     */
    public synchronized static GetPunchDayStatusResponse query(Context context, Date date) {
        // Uses the same default-zone Calendar split as update, so the same instant written and
        // read under different time zones can map to different rows.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        GetPunchDayStatusResponse response = null;
        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_YEAR + " = '" + year + "'" + " AND " + KEY_MONTH + " = '" + month + "'" + " AND " + KEY_DAY + " = '" + day + "'";
        Cursor cursor = null;
        String json;
        try {
            cursor = resolver.query(URI, PROJECTION, selection, null, null);
            // Only the first matching row is read; no row or a null cursor leaves response null,
            // which the caller sees as a cache miss.
            if (null != cursor && cursor.moveToNext()) {
                json = cursor.getString(_JSON_STATUS);
                response = GsonHelper.fromJson(json, GetPunchDayStatusResponse.class);
            }
        } finally {
            Utils.close(cursor);
        }

        return response;
    }
}
