/*
 * Caches launch pad layouts in a content-provider table keyed by scene token and layout name, one
 * row per layout version. update turns a LaunchPadLayoutDTO's layout JSON into column values
 * through deConstruct, then inserts, replaces or deletes rows. The getters filter by the same
 * token and name pair, sort by version_code descending and read only the first row, so each one
 * returns data from the highest cached version. The groups column holds raw JSON, which build
 * parses back into a list of group DTOs on read. update is synchronized on the class, so
 * concurrent updates in one process run one after another; the readers are not synchronized.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.launchpad.LaunchPadLayoutDTO;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LaunchPadLayoutCache {

    private static final String TAG = LaunchPadLayoutCache.class.getName();

    public static final String TABLE_NAME = "table_launchpad_layout";
    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_SCENE_TOKEN = "scene_token";
    public static final String KEY_LAYOUT_ID = "layout_id";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_LAYOUT_NAME = "layout_name";
    public static final String KEY_GROUPS_JSON = "group_json";
    public static final String KEY_DISPLAY_NAME = "display_name";

    /**
     * login_account and table_version are part of the schema, but nothing in this class writes or
     * reads them.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists "
            + TABLE_NAME
            + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_SCENE_TOKEN + " text, "
            + KEY_LAYOUT_ID + " bigint, "
            + KEY_VERSION_CODE + " bigint, "
            + KEY_LAYOUT_NAME + " text, "
            + KEY_GROUPS_JSON + " text, "
            + KEY_DISPLAY_NAME + " text, "
            + "login_account" + " bigint, "
            + "table_version" + " integer);";

    /**
     * This order fixes the index constants below: _GROUPS_JSON = 5 works only while group_json
     * stays sixth, so a column added or moved here must be changed there too.
     */
    public static final String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_SCENE_TOKEN,
            KEY_LAYOUT_ID,
            KEY_VERSION_CODE,
            KEY_LAYOUT_NAME,
            KEY_GROUPS_JSON,
            KEY_DISPLAY_NAME
    };

    /**
     * These indexes are valid only for queries that use PROJECTION, not for the one-column
     * projections in getLayoutIdByName and isLayoutEmpty.
     */
    private static final int _MAIN_ID = 0;
    private static final int _SCENE_TOKEN = 1;
    private static final int _LAYOUT_ID = 2;
    private static final int _VERSION_CODE = 3;
    private static final int _LAYOUT_NAME = 4;
    private static final int _GROUPS_JSON = 5;
    public static final int _DISPLAY_NAME = 6;

    /**
     * String.valueOf turns a null into the text "null", so a null token or name matches only rows
     * holding that literal text instead of raising.
     */
    private static String[] layoutArgs(String sceneToken, String layoutName) {
        return new String[] { String.valueOf(sceneToken), String.valueOf(layoutName) };
    }

    /**
     * Parses the groups JSON of the cursor's current row, so the caller must first move the cursor
     * onto a row. A null cursor, an empty column or malformed JSON all return the fresh empty
     * list; malformed JSON also prints a stack trace.
     */
    private static List<LaunchPadLayoutGroupDTO> build(Cursor c) {
        List<LaunchPadLayoutGroupDTO> build = new ArrayList<>();
        if (c != null) {
            String groupJson = c.getString(_GROUPS_JSON);
            if (!Utils.isNullString(groupJson)) {
                try {
                    Gson gson = GsonHelper.newGson();
                    build = gson.fromJson(groupJson, new TypeToken<List<LaunchPadLayoutGroupDTO>>(){}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return build;
    }

    /**
     * Returns null when the DTO is null, when its layout JSON is empty or when that JSON fails to
     * parse, and update then writes nothing. Layout name, display name and groups come from fields
     * inside the layout JSON, each stored as an empty string when absent. A null id is stored as
     * 0.
     */
    private static ContentValues deConstruct(String sceneToken, LaunchPadLayoutDTO launchPadLayoutDTO) {
        ContentValues cv = null;
        if (launchPadLayoutDTO != null && !Utils.isNullString(launchPadLayoutDTO.getLayoutJson())) {
            try {
                JsonObject layoutJson = GsonHelper.fromJson(launchPadLayoutDTO.getLayoutJson(), JsonObject.class);
                cv = new ContentValues();
                cv.put(KEY_VERSION_CODE, launchPadLayoutDTO.getVersionCode());
                if (layoutJson != null) {
                    cv.put(KEY_SCENE_TOKEN, sceneToken);
                    cv.put(KEY_LAYOUT_ID, launchPadLayoutDTO.getId() == null ? 0 : launchPadLayoutDTO.getId());
                    cv.put(KEY_LAYOUT_NAME, layoutJson.get("layoutName") == null ? "" : layoutJson.get("layoutName").getAsString());
                    cv.put(KEY_DISPLAY_NAME, layoutJson.get("displayName") == null ? "" : layoutJson.get("displayName").getAsString());
                    // groups is kept as JSON text through toString so that build can parse it
                    // later, while the two names use getAsString and are stored as plain text
                    // without quotes.
                    cv.put(KEY_GROUPS_JSON, layoutJson.get("groups") == null ? "" : layoutJson.get("groups").toString());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    /**
     * Returns true only when rows were inserted, replaced or deleted, and returns false for a null
     * context. A null DTO deletes every layout cached for the scene token. Otherwise the newest
     * cached row decides: with none, the row is inserted; with a cached version 5, an incoming
     * version 6 replaces it and returns true, while an incoming 5 or lower leaves it and returns
     * false.
     */
    public static synchronized boolean update(Context context, String sceneToken, LaunchPadLayoutDTO launchPadLayoutDTO) {

        if (context == null)
            return false;

        boolean isChanged = false;
        ContentResolver resolver = context.getContentResolver();
        if (launchPadLayoutDTO == null) {
            String where = KEY_SCENE_TOKEN + " = ?";
            // The delete count is not checked, so the method reports a change even when no row
            // matched.
            resolver.delete(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, where, new String[] { String.valueOf(sceneToken) });
            isChanged = true;
        } else {
            ContentValues contentValues = deConstruct(sceneToken, launchPadLayoutDTO);
            String where = KEY_SCENE_TOKEN + " = ?" + " AND "
                    + KEY_LAYOUT_NAME + " = ?";
            // This lookup matches on the DTO's getName, but the stored layout_name comes from the
            // layoutName field in the layout JSON. An existing row is found only when the two
            // agree; if they differ, each call inserts another row.
            String[] whereArgs = layoutArgs(sceneToken, launchPadLayoutDTO.getName());
            String sortOrder = KEY_VERSION_CODE + " DESC";

            if (contentValues != null) {
                Cursor cursor = null;
                try {
                    cursor = resolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, PROJECTION, where, whereArgs, sortOrder);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        long cacheVersion = cursor.getLong(_VERSION_CODE);
                        // The update uses the same token and name filter, so it overwrites every
                        // row for that pair, not only the newest. isChanged is set only if at
                        // least one row was affected.
                        if (launchPadLayoutDTO.getVersionCode() > cacheVersion && resolver.update(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, contentValues, where, whereArgs) > 0) {
                            isChanged = true;
                        }
                    } else {
                        resolver.insert(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, contentValues);
                        isChanged = true;
                    }
                } finally {
                    Utils.close(cursor);
                }
            }
        }
        return isChanged;
    }

    /**
     * 获取指定布局分组信息
     * @param launchPadLayoutName 布局名称
     */
    public static List<LaunchPadLayoutGroupDTO> getLayoutGroupByName(Context context, String sceneToken, String launchPadLayoutName) {
        // Starts as an empty list, so a blank name, no matching row or unparsable JSON all return
        // an empty list instead of null.
        List<LaunchPadLayoutGroupDTO> launchPadLayouts = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        if (!Utils.isNullString(launchPadLayoutName)) {
            String where = KEY_SCENE_TOKEN + " = ?"
                    + " AND "
                    + KEY_LAYOUT_NAME + " = ?";
            String sortOrder = KEY_VERSION_CODE + " DESC";
            try {
                cursor = resolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, PROJECTION, where, layoutArgs(sceneToken, launchPadLayoutName), sortOrder);
                // With the descending sort, the first row is the highest cached version.
                if (cursor != null && cursor.moveToNext()) {
                    launchPadLayouts = build(cursor);
                }
            } finally {
                Utils.close(cursor);
            }
        }
        ELog.d(TAG, launchPadLayouts == null ? "launchpad layout<" + launchPadLayoutName + "> groups empty!!!" : launchPadLayouts.toString());
        return launchPadLayouts;
    }

    /**
     * 获取指定布局ID
     * @param launchPadLayoutName 布局名称
     */
    public static long getLayoutIdByName(Context context, String sceneToken, String launchPadLayoutName) {
        // Returns 0 when the name is blank or no row matches. deConstruct also stores 0 for a null
        // id, so callers cannot tell these cases apart.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        if (!Utils.isNullString(launchPadLayoutName)) {
            String where = KEY_SCENE_TOKEN + " = ?"
                    + " AND "
                    + KEY_LAYOUT_NAME + " = ?";
            String sortOrder = KEY_VERSION_CODE + " DESC";
            String[] projection = new String[] {
                    KEY_LAYOUT_ID
            };
            try {
                cursor = resolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, projection, where, layoutArgs(sceneToken, launchPadLayoutName), sortOrder);
                if (cursor != null && cursor.moveToNext()) {
                    // Index 0 is layout_id because this query uses its own one-column projection.
                    return cursor.getLong(0);
                }
            } finally {
                Utils.close(cursor);
            }
        }
        return 0;
    }

    /**
     * A COUNT(*) projection yields one row even when the count is zero. A blank name or a null
     * cursor leaves the default true.
     */
    public static boolean isLayoutEmpty(Context context, String sceneToken, String launchPadLayoutName) {
        ContentResolver resolver = context.getContentResolver();
        boolean isEmpty = true;
        Cursor cursor = null;
        if (!Utils.isNullString(launchPadLayoutName)) {
            String where = KEY_SCENE_TOKEN + " = ?"
                    + " AND "
                    + KEY_LAYOUT_NAME + " = ?";
            String sortOrder = KEY_VERSION_CODE + " DESC";
            try {
                String projection[] = {"COUNT(*)"};
                cursor = resolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, projection, where, layoutArgs(sceneToken, launchPadLayoutName), sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    isEmpty = cursor.getInt(0) == 0;
                }
            } finally {
                Utils.close(cursor);
            }
        }
        return isEmpty;
    }

    /**
     * 获取布局版本信息
     * @param launchPadLayoutName 布局名称
     */
    public static Long getLaunchPadLayoutVersion(Context context, String sceneToken, String launchPadLayoutName) {
        // There is no blank-name check here: a null name is sent through layoutArgs as the text
        // "null". Returns null when nothing matches, so callers must check before unboxing.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        Long version = null;
        String where = KEY_SCENE_TOKEN + " = ?"
                + " AND "
                + KEY_LAYOUT_NAME + " = ?";
        String sortOrder = KEY_VERSION_CODE + " DESC";
        try {
            cursor = resolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, PROJECTION, where, layoutArgs(sceneToken, launchPadLayoutName), sortOrder);
            if (cursor != null && cursor.moveToNext()) {
                version = cursor.getLong(_VERSION_CODE);
            }
        } finally {
            Utils.close(cursor);
        }
        ELog.d(TAG, version == null ? "launch pad version empty !!!" : "launch pad version: " + version);
        return version;
    }

    /**
     * Returns the display name of the highest cached version, or the empty string when no row
     * matches. deConstruct also stores an empty string when the layout JSON has no displayName, so
     * both cases look the same to callers.
     */
    public static String getLaunchPadLayoutDisplayName(Context context, String sceneToken, String layoutName) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String displayName = "";
        String where = KEY_SCENE_TOKEN + " = ?"
                + " AND "
                + KEY_LAYOUT_NAME + " = ?";
        String sortOrder = KEY_VERSION_CODE + " DESC";
        try {
            cursor = resolver.query(CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT, PROJECTION, where, layoutArgs(sceneToken, layoutName), sortOrder);
            if (cursor != null && cursor.moveToNext()) {
                displayName = cursor.getString(_DISPLAY_NAME);
            }
        } finally {
            Utils.close(cursor);
        }
        ELog.d(TAG, TextUtils.isEmpty(displayName) ? "launch pad displayName empty !!!" : "launch pad displayName: " + displayName);
        return displayName;
    }
}
