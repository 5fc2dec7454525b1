/*
 * Caches SceneContactV2DTO contacts in a provider table, storing selected fields as separate
 * columns alongside the whole DTO serialized as JSON. Writes go through toContentValues and an
 * upsert keyed either by detail id or by user id. Reads select by the same id columns but rebuild
 * the result only from the JSON column through buildSceneContactV2, so the separate columns act as
 * lookup keys while the JSON is what a caller gets back.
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
import com.taltevo.rest.ui.user.SceneContactV2DTO;

public class SceneContactV2Cache {

    private static final String TAG = "SceneContactV2Cache";

    private static final Uri URI = CacheProvider.CacheUri.SCENCE_CONTACT_V2_CACHE;

    public static final String TABLE_NAME = "table_scene_contact_v2";

    /**create table*/
    public static final String KEY_MAIN_ID = BaseColumns._ID;
    public static final String KEY_USER_ID = "_user_id";
    public static final String KEY_DETAIL_ID = "_detail_id";
    public static final String KEY_CONTACT_AVATAR = "_contact_avatar";
    public static final String KEY_ENTERPRISE_NAME = "_enterprise_name";
    public static final String KEY_CONTACT_NAME = "_contact_name";
    public static final String KEY_CONTACT_ENGLISH_NAME = "_contact_english_name";
    public static final String KEY_TARGET_TYPE = "_target_type";
    public static final String KEY_GENDER = "_gender";
    public static final String KEY_JOB_POSITION = "_job_position";
    public static final String KEY_DEPARTMENTS = "_departments";
    public static final String KEY_CONTACT_TOKEN = "_contact_token";
    public static final String KEY_EMAIL = "_email";
    public static final String KEY_WORK_EMAIL = "_work_email";
    public static final String KEY_ORGANIZATION_ID = "_organization_id";
    public static final String KEY_JSON = "_json";

    /**
     * Neither id column is unique, so the upsert methods, not the schema, decide whether a contact
     * gets a new row.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_USER_ID + " bigint, "
            + KEY_DETAIL_ID + " bigint, "
            + KEY_CONTACT_AVATAR + " text, "
            + KEY_ENTERPRISE_NAME + " text, "
            + KEY_CONTACT_NAME + " text, "
            + KEY_CONTACT_ENGLISH_NAME + " text, "
            + KEY_TARGET_TYPE + " integer, "
            + KEY_GENDER + " integer, "
            + KEY_JOB_POSITION + " text, "
            + KEY_DEPARTMENTS + " text, "
            + KEY_CONTACT_TOKEN + " text, "
            + KEY_EMAIL + " text, "
            + KEY_WORK_EMAIL + " text, "
            + KEY_ORGANIZATION_ID + " bigint,"
            + KEY_JSON + " text, "
            + "login_account bigint, "
            + "table_version integer); ";

    private static final String[] PROJECTION = {
            KEY_MAIN_ID,
            KEY_USER_ID,
            KEY_DETAIL_ID,
            KEY_CONTACT_AVATAR,
            KEY_ENTERPRISE_NAME,
            KEY_CONTACT_NAME,
            KEY_CONTACT_ENGLISH_NAME,
            KEY_TARGET_TYPE,
            KEY_GENDER,
            KEY_JOB_POSITION,
            KEY_DEPARTMENTS,
            KEY_CONTACT_TOKEN,
            KEY_EMAIL,
            KEY_WORK_EMAIL,
            KEY_ORGANIZATION_ID,
            KEY_JSON
    };

    /**select data*/
    public static final int _MAIN_ID = 0;
    public static final int _USER_ID = 1;
    public static final int _DETAIL_ID = 2;
    public static final int _CONTACT_AVATAR = 3;
    public static final int _ENTERPRISE_NAME = 4;
    public static final int _CONTACT_NAME = 5;
    public static final int _CONTACT_ENGLISH_NAME = 6;
    public static final int _TARGET_TYPE = 7;
    public static final int _GENDER = 8;
    public static final int _JOB_POSITION = 9;
    public static final int _DEPARTMENTS = 10;
    public static final int _CONTACT_TOKEN = 11;
    public static final int _EMAIL = 12;
    public static final int _WORK_EMAIL = 13;
    public static final int _ORGANIZATION_ID = 14;
    /**
     * _JSON = 15 is the last PROJECTION entry and the only column the query methods read.
     */
    public static final int _JSON = 15;

    /**
     * Upserts the contact by detail id. If any row has the same detail id, every such row is
     * overwritten with all columns of dto, including its user id; otherwise a new row is inserted.
     */
    public static void updateByDetailId(Context context, final SceneContactV2DTO dto) {
        if (null == dto) {
            return;
        }
        ContentValues values = toContentValues(dto);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        // The id is concatenated as a quoted literal; the column's bigint affinity lets '42' match
        // a stored 42.
        String selection = KEY_DETAIL_ID + " = \'" + dto.getDetailId() + "\'";
        try {
            cursor = resolver.query(URI, PROJECTION, selection, null, null);
            if (null != cursor && cursor.moveToNext()) {
                resolver.update(URI, values, selection, null);
            } else {
                resolver.insert(URI, values);
            }
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * Same upsert, keyed by user id. The written values include the detail id too, so updating by
     * user id can change the detail id stored on matching rows, and with it what queryByDetailId
     * later finds.
     */
    public static void updateByUserId(Context context, final SceneContactV2DTO dto) {
        if (null == dto) {
            return;
        }
        ContentValues values = toContentValues(dto);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String selection = KEY_USER_ID + " = \'" + dto.getUserId() + "\'";
        try {
            cursor = resolver.query(URI, PROJECTION, selection, null, null);
            if (null != cursor && cursor.moveToNext()) {
                resolver.update(URI, values, selection, null);
            } else {
                resolver.insert(URI, values);
            }
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * The cursor is passed on unclosed; buildSceneContactV2 takes it over and closes it.
     */
    public static SceneContactV2DTO queryByDetailId(Context context, long detailId) {
        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_DETAIL_ID + " = '" + detailId + "'";
        Cursor cursor = resolver.query(URI, PROJECTION, selection, null, null);
        return buildSceneContactV2(cursor);
    }

    /**
     * Looks up by user id; a contact stored only through updateByDetailId is still found here,
     * since both update paths write both id columns.
     */
    public static SceneContactV2DTO queryByUserId(Context context, long userId) {
        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_USER_ID + " = '" + userId + "'";
        Cursor cursor = resolver.query(URI, PROJECTION, selection, null, null);
        return buildSceneContactV2(cursor);
    }

    /**
     * Takes ownership of the cursor and closes it in finally. Only the first matching row is
     * parsed; a null cursor or no row returns null.
     */
    private static SceneContactV2DTO buildSceneContactV2(Cursor cursor) {
        SceneContactV2DTO sceneContactV2DTO = null;
        String json;
        try {
            if (null != cursor && cursor.moveToNext()) {
                json = cursor.getString(_JSON);
                sceneContactV2DTO = GsonHelper.fromJson(json, SceneContactV2DTO.class);
            }
        } finally {
            Utils.close(cursor);
        }
        return sceneContactV2DTO;
    }

    /**
     * dto must be non-null, which both update methods check before calling. Job position and
     * departments are stored as JSON strings rather than columns of their own, and the full DTO is
     * serialized again into KEY_JSON.
     */
    private static ContentValues toContentValues(final SceneContactV2DTO dto) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, dto.getUserId());
        values.put(KEY_DETAIL_ID, dto.getDetailId());
        values.put(KEY_CONTACT_AVATAR, dto.getContactAvatar());
        values.put(KEY_ENTERPRISE_NAME, dto.getEnterpriseName());
        values.put(KEY_CONTACT_NAME, dto.getContactName());
        values.put(KEY_CONTACT_ENGLISH_NAME, dto.getContactEnglishName());
        values.put(KEY_TARGET_TYPE, dto.getTargetType());
        values.put(KEY_GENDER, dto.getGender());
        values.put(KEY_JOB_POSITION, GsonHelper.toJson(dto.getJobPosition()));
        values.put(KEY_DEPARTMENTS, GsonHelper.toJson(dto.getDepartments()));
        values.put(KEY_CONTACT_TOKEN, dto.getContactToken());
        values.put(KEY_EMAIL, dto.getEmail());
        values.put(KEY_WORK_EMAIL, dto.getWorkEmail());
        values.put(KEY_ORGANIZATION_ID, dto.getOrganizationId());
        // KEY_JSON holds the complete DTO, so any field added to SceneContactV2DTO is cached here
        // without a schema change.
        values.put(KEY_JSON, GsonHelper.toJson(dto));
        return values;
    }
}
