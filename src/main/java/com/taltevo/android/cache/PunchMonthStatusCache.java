/*
 * Caches one punch month status list per calendar month through the content provider, as JSON text
 * in a row keyed by year and zero-based month. The public methods reduce a date or time to those
 * two numbers with a default-zone Calendar and build the same equality selection, so any day of a
 * month maps to the same row. update upserts by querying first, query parses the first matching
 * row back, and delete drops all rows of the month; all three are synchronized on the class
 * object.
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
import com.taltevo.rest.techpark.punch.ListPunchMonthStatusResponse;

import java.util.Calendar;
import java.util.Date;

public class PunchMonthStatusCache {

    private static final String TAG = "PunchMonthStatusCache";

    public static final Uri URI = CacheProvider.CacheUri.PUNCH_MONTH_STATUS_CACHE;

    public static final String TABLE_NAME = "table_punch_month_status";

    /**create table*/
    public static final String KEY_MAIN_ID = BaseColumns._ID;
    public static final String KEY_YEAR = "year";
    public static final String KEY_MONTH = "month";
    public static final String KEY_JSON_STATUS = "json_status";

    /**
     * There is no unique constraint on year and month; update's query-then-write step is what
     * keeps one row per month.
     */
    public static final String SQL_CRATE_TABLE = "create table if not exists "
            + TABLE_NAME + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_YEAR + " integer, "
            + KEY_MONTH + " integer, "
            + KEY_JSON_STATUS + " text, "
            + "login_account bigint, "
            + "table_version integer); ";

    /**
     * _JSON_STATUS = 3 is the position of json_status in this array, so the array and the index
     * constants must change together.
     */
    private static final String[] PROJECTION =  new String[] {
            KEY_MAIN_ID,
            KEY_YEAR,
            KEY_MONTH,
            KEY_JSON_STATUS,
    };

    /**select data*/
    private static final int _MAIN_ID = 0;
    private static final int _YEAR = 1;
    private static final int _MONTH = 2;
    private static final int _JSON_STATUS = 3;


    /**
     * The JSON column is skipped for a null response; update filters null out before calling this.
     */
    private static ContentValues toContentValues(int year, int month, ListPunchMonthStatusResponse response) {
        ContentValues values = new ContentValues();
        values.put(KEY_YEAR, year);
        values.put(KEY_MONTH, month);
        if (null != response) {
            values.put(KEY_JSON_STATUS, GsonHelper.toJson(response));
        }
        return values;
    }

    /**
     * Returns the number of rows removed for the month. For example, any day of the fifth month
     * builds month = '4', since Calendar.MONTH starts at 0.
     */
    public synchronized static int delete(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_YEAR + " = '" + year + "'" + " AND " + KEY_MONTH + " = '" + month + "'";
        int result = resolver.delete(URI, selection, null);

        return result;
    }

    /**
     * update status
     * @param queryTime day
     */
    public synchronized static void update(Context context, Long queryTime, ListPunchMonthStatusResponse response) {
        // A null response is ignored, so stale data stays cached until delete is called.
        if (null == response) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        ContentResolver resolver = context.getContentResolver();

        calendar.setTime(new Date(queryTime));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        ContentValues values = toContentValues(year, month, response);

        Cursor cursor = null;
        String selection = KEY_YEAR + " = '" + year + "'" + " AND " + KEY_MONTH + " = '" + month + "'";

        try {
            // An existing match is overwritten in place, every matching row if there are several;
            // otherwise a new row is inserted.
            cursor = resolver.query(CacheProvider.CacheUri.PUNCH_MONTH_STATUS_CACHE, PROJECTION, selection, null, null);
            if (cursor != null && cursor.moveToNext()) {
                resolver.update(CacheProvider.CacheUri.PUNCH_MONTH_STATUS_CACHE, values, selection, null);
            } else {
                resolver.insert(CacheProvider.CacheUri.PUNCH_MONTH_STATUS_CACHE, values);
            }
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * query
     * @param date any day of the month to look up
     */
    public synchronized static ListPunchMonthStatusResponse query(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        ListPunchMonthStatusResponse response = null;
        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_YEAR + " = '" + year + "'" + " AND " + KEY_MONTH + " = '" + month + "'";
        Cursor cursor = null;
        String json;
        try {
            cursor = resolver.query(URI, PROJECTION, selection, null, null);
            // Reads only the first matching row; with no row the method returns null.
            if (null != cursor && cursor.moveToNext()) {
                json = cursor.getString(_JSON_STATUS);
                response = GsonHelper.fromJson(json, ListPunchMonthStatusResponse.class);
            }
        } finally {
            Utils.close(cursor);
        }

        return response;
    }
}
