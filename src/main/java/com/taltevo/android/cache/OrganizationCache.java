/*
 * Caches an organization tree in a content-provider table, one row per organization, holding its
 * id, its parent id and a JSON copy of the DTO. update writes an organization and then,
 * recursively, each child in its getChildrens list. The readers rebuild DTOs only from the JSON
 * column, not from the separate columns. queryAllChildrens walks down the whole tree by calling
 * itself for each child it finds, while queryChildrens returns a single level. Every filter is
 * built by placing the id inside single quotes in the selection text.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.organization.OrganizationDTO;

import java.util.ArrayList;
import java.util.List;

public class OrganizationCache {
    private static final String TAG = OrganizationCache.class.getSimpleName();
    public static final String TABLE_NAME = "table_organization";

    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_ORGANIZATION_ID = "_organization_id";
    public static final String KEY_ORGANIZATION_NAME = "_organization_name";
    public static final String KEY_PARENT_ID = "_parent_id";
    public static final String KEY_LEVEL = "_level";
    public static final String KEY_ORGANIZATION_TYPE = "_organization_type";
    public static final String KEY_DESCRIPTION = "_description";
    public static final String KEY_PATH = "_path";
    public static final String KEY_PARENT_NAME = "_parent_name";
    public static final String KEY_JSON = "_json";


    /**
     * Indexes into PROJECTION, so the two must change together; this class reads only _JSON and
     * _ORGANIZATION_ID.
     */
    private static final int _MAIN_ID = 0;
    private static final int _ORGANIZATION_ID = 1;
    private static final int _ORGANIZATION_NAME = 2;
    private static final int _PARENT_ID = 3;
    private static final int _PARENT_NAME = 4;
    private static final int _PATH = 5;
    private static final int _LEVEL = 6;
    private static final int _ORGANIZATION_TYPE = 7;
    private static final int _DESCRIPTION = 8;
    private static final int _JSON = 9;

    private static final String[] PROJECTION = new String[] { KEY_MAIN_ID,
            KEY_ORGANIZATION_ID, KEY_ORGANIZATION_NAME, KEY_PARENT_ID,
            KEY_PARENT_NAME, KEY_PATH, KEY_LEVEL, KEY_ORGANIZATION_TYPE,
            KEY_DESCRIPTION, KEY_JSON };

    private static final Uri URI = CacheProvider.CacheUri.ORGANIZATION_CACHE;

    /**
     * json holds the whole DTO as written by GsonHelper.toJson. login_account and table_version
     * are not written by this class.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + KEY_MAIN_ID
            + " integer primary key autoincrement, "
            + KEY_ORGANIZATION_ID
            + " bigint, "
            + KEY_ORGANIZATION_NAME
            + " text, "
            + KEY_PARENT_ID
            + " bigint, "
            + KEY_PARENT_NAME
            + " text, "
            + KEY_PATH
            + " text, "
            + KEY_LEVEL
            + " int, "
            + KEY_ORGANIZATION_TYPE
            + " text, "
            + KEY_DESCRIPTION
            + " text, "
            + KEY_JSON
            + " text, "
            + "login_account"
            + " bigint, "
            + "table_version"
            + " integer); ";

    /**
     * A null id or parent id is stored as 0, so organizations with no parent share parent id 0 and
     * are returned by queryChildrens(context, 0L).
     */
    private static ContentValues toContentValues(OrganizationDTO organizationDTO) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ORGANIZATION_ID, organizationDTO.getId() == null ? 0 : organizationDTO.getId());
        cv.put(KEY_ORGANIZATION_NAME, organizationDTO.getName());
        cv.put(KEY_PARENT_ID, organizationDTO.getParentId() != null ? organizationDTO.getParentId() : 0);
        cv.put(KEY_PARENT_NAME, organizationDTO.getParentName());
        cv.put(KEY_PATH, organizationDTO.getPath());
        cv.put(KEY_LEVEL, organizationDTO.getLevel());
        cv.put(KEY_ORGANIZATION_TYPE, organizationDTO.getOrganizationType());
        cv.put(KEY_DESCRIPTION, organizationDTO.getDescription());
        cv.put(KEY_JSON, GsonHelper.toJson(organizationDTO));
        return cv;
    }

    /**
     * Returns the DTO from the last row the cursor yields, or null when no row matches; when
     * several rows share an id, the last one wins.
     */
    private static OrganizationDTO buildOrganization(Cursor cursor) {
        OrganizationDTO organizationDTO = null;
        while (cursor.moveToNext()) {
            String json = cursor.getString(_JSON);
            organizationDTO = GsonHelper.fromJson(json, OrganizationDTO.class);
        }
        return organizationDTO;
    }

    /**
     * Works depth first: each child is added and immediately followed by all of its descendants.
     * For children 2 and 3 of the queried parent, with 4 under 2, the result is 2, 4, 3 when the
     * cursor yields them in that order. Parent ids must form a tree without cycles, because the
     * recursion stops only at organizations that have no children.
     */
    private static List<OrganizationDTO> buildAllOrganizationList(Context context, Cursor cursor) {
        List<OrganizationDTO> organizationList = new ArrayList<OrganizationDTO>();
        while (cursor.moveToNext()) {
            String json = cursor.getString(_JSON);
            OrganizationDTO organizationDTO = GsonHelper.fromJson(json, OrganizationDTO.class);
            organizationList.add(organizationDTO);

            long organizationId = cursor.getLong(_ORGANIZATION_ID);
            List<OrganizationDTO> childrens = queryAllChildrens(context, organizationId);
            organizationList.addAll(childrens);
        }

        return organizationList;
    }

    /**
     * Reads each row's JSON into a DTO without descending to grandchildren.
     */
    private static List<OrganizationDTO> buildOrganizationList(Context context, Cursor cursor) {
        List<OrganizationDTO> organizationList = new ArrayList<OrganizationDTO>();
        while (cursor.moveToNext()) {
            String json = cursor.getString(_JSON);
            OrganizationDTO organizationDTO = GsonHelper.fromJson(json, OrganizationDTO.class);
            organizationList.add(organizationDTO);
        }

        return organizationList;
    }

    /**
     * Upserts by organization id, updating every row with that id or inserting one when none
     * exists, and then repeats depth first for each child. A null DTO returns at once, so null
     * entries in a child list are skipped.
     */
    public static void update(Context context, OrganizationDTO organizationDTO) {

        if (organizationDTO == null) {
            return;
        }

        ContentValues contentValues = toContentValues(organizationDTO);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        // For id 42 the selection is "_organization_id = '42'". SQLite applies the bigint column's
        // numeric affinity to the quoted text, so it matches the stored number. A null id is
        // looked up as 0, matching what toContentValues stores.
        String where = KEY_ORGANIZATION_ID + " = '" + (organizationDTO.getId() == null ? 0 : organizationDTO.getId()) + "'";

        try {
            cursor = resolver.query(URI, PROJECTION, where, null, null);
            if (cursor != null && cursor.moveToNext()) {
                resolver.update(URI, contentValues, where, null);
            } else {
                resolver.insert(URI, contentValues);
            }
        } finally {
            Utils.close(cursor);
        }

        // Each child is written with its own recursive update, after the parent's cursor has been
        // closed.
        List<OrganizationDTO> childrens = organizationDTO.getChildrens();
        if (childrens != null) {
            for (OrganizationDTO childrenDto : childrens) {
                update(context, childrenDto);
            }
        }
    }

    /**
     * Returns the number of rows removed; child rows are left in place. A null id becomes the text
     * 'null' in the selection.
     */
    public static int delete(Context context, Long organizationId) {
        ContentResolver resolver = context.getContentResolver();
        String selection = KEY_ORGANIZATION_ID + " = '" + organizationId + "'";
        return resolver.delete(URI, selection, null);
    }

    public static OrganizationDTO query(Context context, Long organizationId) {
        ContentResolver resolver = context.getContentResolver();
        String where = KEY_ORGANIZATION_ID + " = '" + organizationId + "'";
        Cursor cursor = resolver.query(URI, PROJECTION, where, null, null);
        try {
            return buildOrganization(cursor);
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * Returns all descendants, not only direct children. Each level of the recursion opens its own
     * cursor and closes it here.
     */
    public static List<OrganizationDTO> queryAllChildrens(Context context, Long organizationParentId) {
        ContentResolver resolver = context.getContentResolver();
        String where = KEY_PARENT_ID + " = '" + organizationParentId + "'";
        Cursor cursor = resolver.query(URI, PROJECTION, where, null, null);
        try {
            return buildAllOrganizationList(context, cursor);
        } finally {
            Utils.close(cursor);
        }
    }

    public static List<OrganizationDTO> queryChildrens(Context context, Long organizationParentId) {
        ContentResolver resolver = context.getContentResolver();
        String where = KEY_PARENT_ID + " = '" + organizationParentId + "'";
        Cursor cursor = resolver.query(URI, PROJECTION, where, null, null);
        try {
            return buildOrganizationList(context, cursor);
        } finally {
            Utils.close(cursor);
        }
    }

}
