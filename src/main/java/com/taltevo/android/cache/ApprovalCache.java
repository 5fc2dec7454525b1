/*
 * Keeps one cached row per api key holding a form template and the user's entered form values,
 * each stored as JSON text and reached through the content resolver at the approval cache URI.
 * queryTemplate and queryFormValues each select rows by api_key, read only the first match and
 * parse one column. They return null when there is no row, the column is empty or anything throws.
 * update writes whichever parts are non-null into the existing row or a new one, so the template
 * and the values can be saved in separate calls and still share a row. delete removes every row
 * for the key.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.general_approval.GeneralFormDTO;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单数据缓存(后台配置的模版，用户输入的表单数据)
 *
 */
public class ApprovalCache {
    private static final String TAG = ApprovalCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_approval";

    /**
     * Cursor column indices, valid only while they match the order of PROJECTION: 0 is _id, 1
     * api_key, 2 template_json and 3 form_values_json. Both query methods read columns by these
     * numbers.
     */
    public static final int _MAIN_ID = 0;
    public static final int _API_KEY = _MAIN_ID + 1;
    public static final int _TEMPLATE_JSON = _MAIN_ID + 2;
    public static final int _FORM_VALUES_JSON = _MAIN_ID + 3;


    public final static String KEY_MAIN_ID = BaseColumns._ID;
    public final static String KEY_API_KEY = "api_key";
    public final static String KEY_TEMPLATE_JSON = "template_json";
    public final static String KEY_FORM_VALUES_JSON = "form_values_json";

    public final static String[] PROJECTION = new String[]{
        KEY_MAIN_ID,
        KEY_API_KEY,
        KEY_TEMPLATE_JSON,
        KEY_FORM_VALUES_JSON
    };

    /**
     * The login_account and table_version columns are created but are not part of PROJECTION and
     * are not written by this class.
     */
    public final static String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
        KEY_MAIN_ID + " integer primary key autoincrement, " +
        KEY_API_KEY  + " text, " +
        KEY_TEMPLATE_JSON + " text, " +
        KEY_FORM_VALUES_JSON + " text, " +
        "login_account bigint, "   +
        "table_version integer);";

    /**
     * Returns the template parsed from the first row whose api_key equals apiKey, or null. The
     * catch below also turns a JSON parse failure into null.
     */
    public static GeneralFormDTO queryTemplate(Context context, String apiKey) {
        GeneralFormDTO generalFormDTO = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        // The key is placed inside single quotes in the where clause, so apiKey "abc" gives
        // api_key = 'abc'.
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        try {
            cursor = resolver.query(CacheProvider.CacheUri.APPROVAL_CACHE, PROJECTION, selection, null, null);
            // A fresh cursor sits before the first row, so one moveToNext lands on the first
            // match. Any further rows with the same key are ignored.
            if(null != cursor && cursor.moveToNext()){
                String json = cursor.getString(_TEMPLATE_JSON);
                if(!TextUtils.isEmpty(json)) {
                    generalFormDTO = GsonHelper.fromJson(json, GeneralFormDTO.class);
                }
            }
        } catch (Throwable e) {
            // an unreadable cache entry is treated as missing
        } finally {
            Utils.close(cursor);
        }
        return generalFormDTO;
    }

    /**
     * Returns the form values of the first matching row as a field-to-text map, or null when there
     * is no row, the column is empty or parsing fails.
     */
    public static Map<String,String> queryFormValues(Context context, String apiKey) {
        Map<String, String> map = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        try {
            cursor = resolver.query(CacheProvider.CacheUri.APPROVAL_CACHE, PROJECTION, selection, null, null);
            if(null != cursor && cursor.moveToNext()){
                String json = cursor.getString(_FORM_VALUES_JSON);
                if(!TextUtils.isEmpty(json)) {
                    // The anonymous TypeToken subclass keeps the HashMap<String,String> type
                    // parameters at runtime, which a plain class literal would lose to erasure.
                    map = GsonHelper.newGson().fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
                }
            }
        } catch (Throwable e) {
            // an unreadable cache entry is treated as missing
        } finally {
            Utils.close(cursor);
        }
        return map;
    }

    /**
     * Because the method is static synchronized, calls in this process queue on the ApprovalCache
     * class. Two updates therefore cannot both find no row and both insert.
     */
    public synchronized static void update(Context context, String apiKey, GeneralFormDTO generalFormDTO, Map<String,String> formValues){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_API_KEY, apiKey);
        // Only non-null parts are put. On update, the missing column keeps its stored value; on
        // insert, it is left unset.
        if(generalFormDTO != null){
            contentValues.put(KEY_TEMPLATE_JSON, GsonHelper.toJson(generalFormDTO));
        }
        if(formValues != null){
            contentValues.put(KEY_FORM_VALUES_JSON, GsonHelper.toJson(formValues));
        }

        ContentResolver contentResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.APPROVAL_CACHE, PROJECTION, selection, null,
                null);
            // The existence check picks update or insert. An update applies to every row that
            // matches the key.
            if (null != cursor && cursor.moveToNext()) {
                contentResolver.update(CacheProvider.CacheUri.APPROVAL_CACHE, contentValues, selection, null);
            } else {
                contentResolver.insert(CacheProvider.CacheUri.APPROVAL_CACHE, contentValues);
            }
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * Returns the row count the provider reports as deleted, or 0 when the delete call throws.
     */
    public  synchronized static int delete(Context context, String apiKey) {
        ContentResolver contentResolver = context.getContentResolver();
        int result = 0;
        Cursor cursor = null;
        try {
            String selection = KEY_API_KEY + " = " + "'" + apiKey + "'";
            result = contentResolver.delete(CacheProvider.CacheUri.APPROVAL_CACHE, selection, null);
        } catch (Throwable e) {
            // a failed delete counts as nothing deleted
        } finally {
            Utils.close(cursor);
        }
        return result;
    }
}
