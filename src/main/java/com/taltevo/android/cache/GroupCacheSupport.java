/*
 * Converts groups between GroupDTO objects and rows of the cached group table reached through
 * CacheProvider.CacheUri.CONTENT_NGROUP, and offers the reads and writes other code runs against
 * that table. deConstruct turns a DTO into ContentValues for insert, update and bulkInsert, and
 * build turns the cursor's current row back into a DTO. Queries that feed build use PROJECTION, so
 * build can fetch each column by fixed position. Writes are replace-all (updateAll), upsert by
 * group id (update) and delete by group id. Reads filter by group id, owning forum id, member
 * status or privacy flag.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.R;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.GroupPrivacy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * 重要提示：
 * 凡是增删改字段，需要修改索引，_ID值与字段位置相匹配
 * </ul>
 *
 */
public class GroupCacheSupport {

    private static final String TAG = GroupCacheSupport.class.getName();

    /**
     * Each KEY_ constant is a column name, and the _ constant after it is that column's position
     * in PROJECTION; build reads by these positions, not by name.
     */
    public static final String KEY_MAIN_ID = "_id";
    private static final int _ID = 0;

    public static final String KEY_GROUP_ID = "group_id";
    private static final int _GROUP_ID = 1;

    public static final String KEY_OWNING_FORUM_ID = "owning_forum_id";
    private static final int _OWNING_FORUM_ID = 2;

    public static final String KEY_NAME = "name";
    private static final int _NAME = 3;

    public static final String KEY_ALIAS = "alias";
    private static final int _ALIAS = 4;

    public static final String KEY_AVATAR = "avatar";
    private static final int _AVATAR = 5;

    public static final String KEY_AVATAR_URL = "avatar_url";
    private static final int _AVATAR_URL = 6;

    public static final String KEY_DESCRIPTION = "description";
    private static final int _DESCRIPTION = 7;

    public static final String KEY_CREATOR_UID = "creator_uid";
    private static final int _CREATOR_UID = 8;

    public static final String KEY_CREATE_TIME = "create_time";
    private static final int _CREATE_TIME = 9;

    public static final String KEY_PRIVATE_FLAG = "private_flag";
    private static final int _PRIVATE_FLAG = 10;

    public static final String KEY_JOIN_POLICY = "join_policy";
    private static final int _JOIN_POLICY = 11;

    public static final String KEY_MEMBER_COUNT = "member_count";
    private static final int _MEMBER_COUNT = 12;

    public static final String KEY_TAG = "tag";
    private static final int _TAG = 13;

    public static final String KEY_CATEGORY_ID = "category_id";
    private static final int _CATEGORY_ID = 14;

    public static final String KEY_CATEGORY_NAME = "category_name";
    private static final int _CATEGORY_NAME = 15;

    public static final String KEY_MEMBER_OF = "member_of";
    private static final int _MEMBER_OF = 16;

    public static final String KEY_MEMBER_STATUS = "member_status";
    private static final int _MEMBER_STATUS = 17;

    public static final String KEY_MEMBER_NICKNAME = "member_nick_name";
    private static final int _MEMBER_NICKNAME = 18;

    public static final String KEY_MEMBER_ROLE = "member_role";
    private static final int _MEMBER_ROLE = 19;

    public static final String KEY_PHONE_PRIVATE_FLAG = "phone_private_flag";
    private static final int _PHONE_PRIVATE_FLAG = 20;

    public static final String KEY_MUTE_NOTIFICATION_FLAG = "mute_notification_flag";
    private static final int _MUTE_NOTIFICATION_FLAG = 21;

    public static final String KEY_MEMBER_GROUP_PRIVILEGES = "member_group_privileges";
    private static final int _MEMBER_GROUP_PRIVILEGES = 22;

    public static final String KEY_MEMBER_FORUM_PRIVILEGES = "member_forum_privileges";
    private static final int _MEMBER_FORUM_PRIVILEGES = 23;

    public static final String KEY_DISCRIMINATOR = "discriminator";
    private static final int _DISCRIMINATOR = 24;

    public static final String KEY_IS_NAME_EMPTY_BEFORE = "is_name_empty_before";
    private static final int _IS_NAME_EMPTY_BEFORE = 25;

    public static final String KEY_ORG_ID = "org_id";
    private static final int _ORG_ID = 26;

    /**
     * Column order here defines the cursor positions build relies on, so adding, removing or
     * moving an entry means renumbering the matching _ constants.
     */
    public static final String[] PROJECTION = new String[] {
            KEY_MAIN_ID,
            KEY_GROUP_ID,
            KEY_OWNING_FORUM_ID,
            KEY_NAME,
            KEY_ALIAS,
            KEY_AVATAR,
            KEY_AVATAR_URL,
            KEY_DESCRIPTION,
            KEY_CREATOR_UID,
            KEY_CREATE_TIME,
            KEY_PRIVATE_FLAG,
            KEY_JOIN_POLICY,
            KEY_MEMBER_COUNT,
            KEY_TAG,
            KEY_CATEGORY_ID,
            KEY_CATEGORY_NAME,
            KEY_MEMBER_OF,
            KEY_MEMBER_STATUS,
            KEY_MEMBER_NICKNAME,
            KEY_MEMBER_ROLE,
            KEY_PHONE_PRIVATE_FLAG,
            KEY_MUTE_NOTIFICATION_FLAG,
            KEY_MEMBER_GROUP_PRIVILEGES,
            KEY_MEMBER_FORUM_PRIVILEGES,
            KEY_DISCRIMINATOR,
            KEY_IS_NAME_EMPTY_BEFORE,
            KEY_ORG_ID
    };

    /**
     * Reads only the row the cursor currently points at, so the caller must have moved the cursor
     * onto a row and must have queried with PROJECTION. The _id column at position 0 is not copied
     * into the DTO. A new Gson instance is made on each call and used only for the two privilege
     * lists.
     */
    public static GroupDTO build(Cursor cursor) {
        Gson gson = GsonHelper.newGson();
        GroupDTO groupDTO = new GroupDTO();
        groupDTO.setId(cursor.getLong(_GROUP_ID));
        groupDTO.setOwningForumId(cursor.getLong(_OWNING_FORUM_ID));
        groupDTO.setName(cursor.getString(_NAME));
        groupDTO.setAlias(cursor.getString(_ALIAS));
        groupDTO.setAvatar(cursor.getString(_AVATAR));
        groupDTO.setAvatarUrl(cursor.getString(_AVATAR_URL));
        groupDTO.setDescription(cursor.getString(_DESCRIPTION));
        groupDTO.setCreatorUid(cursor.getLong(_CREATOR_UID));
        // Timestamp.valueOf parses the text that deConstruct writes with Timestamp.toString, in
        // the form yyyy-mm-dd hh:mm:ss.fffffffff; text not in that form makes it throw
        // IllegalArgumentException.
        groupDTO.setCreateTime(Timestamp.valueOf(cursor.getString(_CREATE_TIME)));
        // Flag columns are read as int and narrowed to byte, so a stored value outside -128..127
        // wraps, for example 200 becomes -56.
        groupDTO.setPrivateFlag((byte)cursor.getInt(_PRIVATE_FLAG));
        groupDTO.setJoinPolicy(cursor.getInt(_JOIN_POLICY));
        groupDTO.setMemberCount(cursor.getLong(_MEMBER_COUNT));
        groupDTO.setTag(cursor.getString(_TAG));
        groupDTO.setCategoryId(cursor.getLong(_CATEGORY_ID));
        groupDTO.setCategoryName(cursor.getString(_CATEGORY_NAME));
        groupDTO.setMemberOf((byte)cursor.getInt(_MEMBER_OF));
        groupDTO.setMemberStatus((byte)cursor.getInt(_MEMBER_STATUS));
        groupDTO.setMemberNickName(cursor.getString(_MEMBER_NICKNAME));
        groupDTO.setMemberRole(cursor.getLong(_MEMBER_ROLE));
        groupDTO.setPhonePrivateFlag((byte)cursor.getInt(_PHONE_PRIVATE_FLAG));
        groupDTO.setMuteNotificationFlag((byte)cursor.getInt(_MUTE_NOTIFICATION_FLAG));

        // Privilege lists are stored as JSON text in bytes. A list is only parsed when the blob is
        // non-null and its text passes Utils.isNullString; otherwise the DTO's list is left as the
        // new GroupDTO set it. For example, the bytes of "[3,7]" become a List<Long> holding 3 and
        // 7.
        if (cursor.getBlob(_MEMBER_GROUP_PRIVILEGES) != null &&
                !Utils.isNullString(new String(cursor.getBlob(_MEMBER_GROUP_PRIVILEGES)))) {
            groupDTO.setMemberGroupPrivileges(gson.fromJson(new String(cursor.getBlob(_MEMBER_GROUP_PRIVILEGES)), new TypeToken<List<Long>>(){}.getType()));
        }
        if (cursor.getBlob(_MEMBER_FORUM_PRIVILEGES) != null &&
                !Utils.isNullString(new String(cursor.getBlob(_MEMBER_FORUM_PRIVILEGES)))) {
            groupDTO.setMemberForumPrivileges(gson.fromJson(new String(cursor.getBlob(_MEMBER_FORUM_PRIVILEGES)), new TypeToken<List<Long>>(){}.getType()));
        }

        groupDTO.setDiscriminator(cursor.getString(_DISCRIMINATOR));
        groupDTO.setIsNameEmptyBefore((byte)cursor.getInt(_IS_NAME_EMPTY_BEFORE));
        groupDTO.setOrgId(cursor.getLong(_ORG_ID));
        return groupDTO;
    }

    /**
     * Builds a row without _id, so on insert the provider assigns the key. getCreateTime must be
     * non-null because toString is called on it.
     */
    public static ContentValues deConstruct(GroupDTO groupDTO) {
        ContentValues contentValues = new ContentValues();
        Gson gson = GsonHelper.newGson();
        contentValues.put(KEY_GROUP_ID, groupDTO.getId());
        contentValues.put(KEY_OWNING_FORUM_ID, groupDTO.getOwningForumId());
        contentValues.put(KEY_NAME, groupDTO.getName());
        contentValues.put(KEY_ALIAS, groupDTO.getAlias());
        contentValues.put(KEY_AVATAR, groupDTO.getAvatar());
        contentValues.put(KEY_AVATAR_URL, groupDTO.getAvatarUrl());
        contentValues.put(KEY_DESCRIPTION, groupDTO.getDescription());
        contentValues.put(KEY_CREATOR_UID, groupDTO.getCreatorUid());
        contentValues.put(KEY_CREATE_TIME, groupDTO.getCreateTime().toString());
        contentValues.put(KEY_PRIVATE_FLAG, groupDTO.getPrivateFlag());
        contentValues.put(KEY_JOIN_POLICY, groupDTO.getJoinPolicy());
        contentValues.put(KEY_MEMBER_COUNT, groupDTO.getMemberCount());
        contentValues.put(KEY_TAG, groupDTO.getTag());
        contentValues.put(KEY_CATEGORY_ID, groupDTO.getCategoryId());
        contentValues.put(KEY_CATEGORY_NAME, groupDTO.getCategoryName());
        contentValues.put(KEY_MEMBER_OF, groupDTO.getMemberOf());
        contentValues.put(KEY_MEMBER_STATUS, groupDTO.getMemberStatus());
        contentValues.put(KEY_MEMBER_NICKNAME, groupDTO.getMemberNickName());
        contentValues.put(KEY_MEMBER_ROLE, groupDTO.getMemberRole());
        contentValues.put(KEY_PHONE_PRIVATE_FLAG, groupDTO.getPhonePrivateFlag());
        contentValues.put(KEY_MUTE_NOTIFICATION_FLAG, groupDTO.getMuteNotificationFlag());
        // Both lists are written as JSON bytes via String.getBytes(), which uses the platform
        // default charset; build reverses this with new String(bytes), which uses the same
        // default.
        contentValues.put(KEY_MEMBER_GROUP_PRIVILEGES, gson.toJson(groupDTO.getMemberGroupPrivileges()).getBytes());
        contentValues.put(KEY_MEMBER_FORUM_PRIVILEGES, gson.toJson(groupDTO.getMemberForumPrivileges()).getBytes());
        contentValues.put(KEY_DISCRIMINATOR, groupDTO.getDiscriminator());
        contentValues.put(KEY_IS_NAME_EMPTY_BEFORE, groupDTO.getIsNameEmptyBefore());
        contentValues.put(KEY_ORG_ID, groupDTO.getOrgId());
        return contentValues;
    }

    /**
     * Replaces the whole group table with the given list. A null or empty list returns before
     * anything is deleted, so the existing cache is kept rather than emptied.
     */
    public static void updateAll(Context context, List<GroupDTO> groupDTOList) {

        if (groupDTOList == null || groupDTOList.size() == 0) {
            return;
        }
        ELog.d(TAG, "updateAllGroups-->, size = " + groupDTOList.size());

        ContentResolver contentResolver = context.getContentResolver();
        //先删除再添加数据
        int deleteCount = contentResolver.delete(CacheProvider.CacheUri.CONTENT_NGROUP, null, null);
        int inserCount = 0;
        ContentValues[] contentValues = new ContentValues[groupDTOList.size()];
        for (int i = 0, n = groupDTOList.size(); i < n; i++) {
            contentValues[i] = deConstruct(groupDTOList.get(i));
        }
        // The provider's returned insert count is only logged.
        inserCount = contentResolver.bulkInsert(CacheProvider.CacheUri.CONTENT_NGROUP, contentValues);

        ELog.d(TAG, "<--uodateAllGroups, deleteCount = " + deleteCount + ", then insertCount = " + inserCount);
    }

    /**
     * Upserts one group keyed by group_id. The method is synchronized on the GroupCacheSupport
     * class, so two update calls cannot both find no row and both insert; the other methods here
     * are not synchronized.
     */
    public static synchronized void update(Context context, GroupDTO groupDTO) {
        // A group id of 0 is treated as no group, and nothing is written.
        if (groupDTO == null || groupDTO.getId() == 0) {
            return;
        }

        ELog.d(TAG, "update--> " + groupDTO.toString());

        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = deConstruct(groupDTO);
        Cursor cursor = null;
        String where = KEY_GROUP_ID + " = " + groupDTO.getId();

        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_NGROUP, PROJECTION, where, null, null);
            // If any row already has this group_id, every such row is rewritten with the new
            // values; otherwise a new row is inserted.
            if (cursor != null && cursor.getCount() > 0) {
                int updateCount = contentResolver.update(CacheProvider.CacheUri.CONTENT_NGROUP, contentValues, where, null);
                ELog.d(TAG, "<--updateGroup, updateCount = " + updateCount);
            } else {
                contentResolver.insert(CacheProvider.CacheUri.CONTENT_NGROUP, contentValues);
                ELog.d(TAG, "<--updateGroup, insert!!!");
            }
        } finally {
            Utils.close(cursor);
        }
    }

    /**
     * Returns the first row with the given group_id as a DTO, or null when the cursor is null or
     * has no rows.
     */
    public static GroupDTO getByGroupId(Context context, long groupId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        GroupDTO groupDTO = null;

        try {
            String where = KEY_GROUP_ID + " = " + groupId;
            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_NGROUP, PROJECTION, where, null, null);
            // moveToFirst is needed because build reads the current row and a fresh cursor sits
            // before the first row.
            if (cursor == null || !cursor.moveToFirst()) {
                return groupDTO;
            }

            groupDTO = build(cursor);

        } finally {
            Utils.close(cursor);
        }

        return groupDTO;
    }

    /**
     * Same as getByGroupId but matched on owning_forum_id; if several groups share one forum, only
     * the first row in the provider's returned order is built.
     */
    public static GroupDTO getByForumId(Context context, long forumId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        GroupDTO groupDTO = null;

        try {
            String where = KEY_OWNING_FORUM_ID + " = " + forumId;
            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_NGROUP, PROJECTION, where, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return groupDTO;
            }

            groupDTO = build(cursor);

        } finally {
            Utils.close(cursor);
        }

        return groupDTO;
    }

    /**
     * Deletes every row with the given group_id; a missing id simply deletes 0 rows, and that
     * count is only logged.
     */
    public static void deleteByGroupId(Context context, long groupId) {
        ELog.d(TAG, "deleteGroupById, id = " + groupId);
        ContentResolver contentResolver = context.getContentResolver();
        String where = KEY_GROUP_ID + " = " + groupId;
        int count = contentResolver.delete(CacheProvider.CacheUri.CONTENT_NGROUP, where, null);
        ELog.d(TAG, "deleteGroupById, count = " + count);
    }

    /**
     * Returns every row whose member_status equals the ACTIVE code, further narrowed to one
     * privacy code when groupPrivacy is non-null. The result is never null: a null cursor yields
     * an empty list.
     */
    public static ArrayList<GroupDTO> getActiveGroup(Context context, GroupPrivacy groupPrivacy) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<GroupDTO> groupDTOs = new ArrayList<GroupDTO>();
        Cursor cursor = null;

        try {
            //(<  where: For active group  >)
            String where = KEY_MEMBER_STATUS + " = " + GroupMemberStatus.ACTIVE.getCode();
            if (groupPrivacy != null) {
                where += " AND " + KEY_PRIVATE_FLAG + " = " + groupPrivacy.getCode();
            }

            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_NGROUP, PROJECTION, where, null, null);
            if (cursor == null) {
                return groupDTOs;
            }

            GroupDTO groupDTO = null;
            // A new cursor starts before the first row, so moveToNext visits each row exactly
            // once.
            while (cursor.moveToNext()) {
                groupDTO = build(cursor);
                groupDTOs.add(groupDTO);
            }
        } finally {
            Utils.close(cursor);
        }
        return groupDTOs;
    }

    /**
     * Passing null leaves out the privacy condition, so active groups of every privacy setting are
     * returned.
     */
    public static ArrayList<GroupDTO> getAllActiveGroup(Context context) {
        return getActiveGroup(context, null);
    }

    /**
     * Returns only the group ids whose private_flag equals groupPrivacy's code; groupPrivacy must
     * be non-null because getCode is called on it. Unlike getActiveGroup, there is no member
     * status filter. The query projects only group_id, so it sits at cursor position 0.
     */
    public static ArrayList<Long> getGroupIds(Context context, GroupPrivacy groupPrivacy) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<Long> groupIds = new ArrayList<Long>();
        Cursor cursor = null;

        try {
            String where = KEY_PRIVATE_FLAG + " = " + groupPrivacy.getCode();

            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_NGROUP, new String[]{KEY_GROUP_ID}, where, null, null);
            if (cursor == null) {
                return groupIds;
            }

            while (cursor.moveToNext()) {
                groupIds.add(cursor.getLong(0));
            }
        } finally {
            Utils.close(cursor);
        }
        return groupIds;
    }

    /**
     * groupOption must be non-null, because a switch on a null enum throws NullPointerException.
     * The where clause picks which rows are read, and ALL also adds a synthetic first entry.
     */
    public static List<GroupDTO> getGroups(Context context, GroupOption groupOption) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        List<GroupDTO> groups = new ArrayList<>();
        String where = null;
        switch (groupOption) {
            // PUBLIC matches private_flag 0 and PRIVATE matches 1; BOTH leaves where null, so
            // every cached group is returned.
            case PUBLIC:
                where = KEY_PRIVATE_FLAG + " = 0";
                break;
            case PRIVATE:
                where = KEY_PRIVATE_FLAG + " = 1";
                break;
            case BOTH:
                break;
            // ALL puts a synthetic entry first, holding only the default forum id and a localized
            // name, then reads every row as BOTH does. That entry is returned even when the query
            // cursor is null.
            case ALL:
                GroupDTO community = new GroupDTO();
                community.setId(ForumHelper.getDefaultForumId());
                community.setName(context.getString(R.string.topic_send_target_around));
                groups.add(community);
                break;
        }
        try {
            cursor = contentResolver.query(CacheProvider.CacheUri.CONTENT_NGROUP, PROJECTION, where, null, null);
            if (cursor == null) {
                return groups;
            }

            while (cursor.moveToNext()) {
                GroupDTO groupDTO = GroupCacheSupport.build(cursor);
                groups.add(groupDTO);
            }
        } finally {
            Utils.close(cursor);
        }

        return groups;
    }

    /**
     * Selects the filter for getGroups; BOTH and ALL both read every row, and ALL differs only by
     * the synthetic leading entry.
     */
    public static enum GroupOption {
        PUBLIC,
        PRIVATE,
        BOTH,
        ALL;
    }

}
