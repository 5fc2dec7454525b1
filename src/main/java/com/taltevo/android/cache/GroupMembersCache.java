/*
 * Caches group members per api key in table_group_members, reached through
 * CacheProvider.CacheUri.GROUP_MEMBERS_CACHE. Each row keeps the api key, member id and nickname
 * as plain columns for filtering, and the whole GroupMemberDTO as JSON; build restores a member
 * from that JSON alone. update writes a batch and can first clear that key's rows, and
 * searchByName and getMemberIds read rows back by key.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupMemberDTO;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersCache {
    public static final String TABLE_NAME = "table_group_members";
    public static final String KEY_MAIN_ID = "_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_MEMBER_NICKNAME = "member_nickname";
    public static final String KEY_MEMBER_JSON = "member_json";

    /**
     * Positions of the columns in PROJECTION, used when reading a cursor queried with PROJECTION.
     */
    public static final int _MAIN_ID = 0;
    public static final int _API_KEY = 1;
    public static final int _MEMBER_ID = 2;
    public static final int _MEMBER_NICKNAME = 3;
    public static final int _MEMBER_JSON = 4;

    /**
     * The login_account and table_version columns are created here but are neither written by
     * deConstruct nor listed in PROJECTION.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME
            + " ("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
                + KEY_API_KEY + " text, "
                + KEY_MEMBER_ID + " bigint, "
                + KEY_MEMBER_NICKNAME + " text, "
                + KEY_MEMBER_JSON + " text, "
                + "login_account bigint, "
                + "table_version integer); ";

    public static final String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_API_KEY,
            KEY_MEMBER_ID,
            KEY_MEMBER_NICKNAME,
            KEY_MEMBER_JSON
    };

    /**
     * Returns null for a null member. The api key column groups rows so that each key's members
     * can be cleared or queried together.
     */
    public static ContentValues deConstruct(GroupMemberDTO memberDTO, String apiKey) {
        ContentValues contentValues = null;
        if (memberDTO == null) {
            return null;
        }
        contentValues = new ContentValues();
        contentValues.put(KEY_API_KEY, apiKey);
        contentValues.put(KEY_MEMBER_ID, memberDTO.getMemberId());
        contentValues.put(KEY_MEMBER_NICKNAME, memberDTO.getMemberNickName());
        contentValues.put(KEY_MEMBER_JSON, GsonHelper.toJson(memberDTO));

        return contentValues;
    }

    /**
     * Only the JSON column is used. A parse failure is caught and printed, and null is returned,
     * which searchByName then adds to its list as is.
     */
    public static GroupMemberDTO build(Cursor cursor) {
        GroupMemberDTO groupMemberDTO = null;
        try {
            groupMemberDTO = GsonHelper.fromJson(cursor.getString(_MEMBER_JSON), GroupMemberDTO.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMemberDTO;
    }

    /**
     * Inserts the members under apiKey. With clearCache true, that key's existing rows are deleted
     * first, so the list replaces them; with false, rows are appended without checking for
     * existing members, so one member can end up stored twice. A null or empty list returns before
     * the delete, so clearCache never leaves a key empty.
     */
    public static synchronized void update(Context context, List<GroupMemberDTO> groupMemberDTOs
            , String apiKey, boolean clearCache) {
        if (context == null
                || groupMemberDTOs == null || groupMemberDTOs.size() == 0) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();

        if (clearCache) {
            String where = KEY_API_KEY + " = ?";
            // String.valueOf on a null apiKey gives the text "null", which is what gets matched.
            contentResolver.delete(CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, where, new String[]{String.valueOf(apiKey)});
        }

        ContentValues[] contentValues = new ContentValues[groupMemberDTOs.size()];

        int i = 0;
        for (GroupMemberDTO groupMemberDTO : groupMemberDTOs) {
            contentValues[i] = deConstruct(groupMemberDTO, apiKey);
            i = i + 1;
        }
        contentResolver.bulkInsert(CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, contentValues);
    }

    public static List<GroupMemberDTO> searchByName(Context context, String keyword, String apiKey) {
        ContentResolver contentResolver = context.getContentResolver();
        List<GroupMemberDTO> groupMemberDTOs = new ArrayList<GroupMemberDTO>();

        String where = KEY_MEMBER_NICKNAME + " like ? AND " + KEY_API_KEY + " = ?";
        // The keyword is wrapped in % for a substring match, so "an" matches the nickname
        // "Daniel"; % or _ inside the keyword also act as LIKE wildcards.
        String[] whereArgs = new String[]{"%" + keyword + "%", String.valueOf(apiKey)};
        ELog.e(GroupMembersCache.class.getSimpleName(), where);
        Cursor cursor = contentResolver.query(CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, PROJECTION, where, whereArgs, null);
        if (cursor != null) {
            GroupMemberDTO groupMemberDTO;
            try {
                while (cursor.moveToNext()) {
                    groupMemberDTO = build(cursor);
                    groupMemberDTOs.add(groupMemberDTO);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return groupMemberDTOs;
    }

    /**
     * Returns the member ids stored under apiKey as decimal strings, for example 1024 becomes
     * "1024", in the provider's row order.
     */
    public static ArrayList<String> getMemberIds(Context context, String apiKey) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<String> groupMemberDTOs = new ArrayList<String>();

        String where = KEY_API_KEY + " = ?";
        ELog.e(GroupMembersCache.class.getSimpleName(), where);
        Cursor cursor = contentResolver.query(CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, PROJECTION, where, new String[]{String.valueOf(apiKey)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    groupMemberDTOs.add(String.valueOf(cursor.getLong(_MEMBER_ID)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return groupMemberDTOs;
    }

}
