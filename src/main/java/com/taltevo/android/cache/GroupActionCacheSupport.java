/*
 * Reads, deletes and writes single group member records in the cache content provider, always
 * selecting on the id column. A read queries the COLUMNS projection and turns the first matching
 * row into a GroupMemberDTO through CacheUtil.fromCursor with FIELDS. A write goes the other way:
 * CacheUtil.toValues turns the DTO into column values. These are packed by CacheUtil.toBundle with
 * the id selection and handed to the provider's FUNCTION_CACHE call, not to insert or update. All
 * three methods are static and share only the constant arrays and selection.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.group.GroupMemberDTO;

/**
 * Group join applications and invitations the user handles (table_group_member_apply), by id.
 */
public class GroupActionCacheSupport {
    /**
     * Parallel to FIELDS: entry i here is the column that holds the DTO property named at entry i
     * there, so both arrays must keep the same length (20) and order when either changes.
     */
    private static final String[] COLUMNS = {"id", "group_id", "group_name", "member_type", "member_id", "member_role",
            "member_nickname", "member_avatar", "member_avatar_url", "member_status", "inviter_uid", "inviter_nickname",
            "inviter_avatar", "inviter_avatar_url", "invite_time", "create_time", "approve_time", "phone_private_flag",
            "cell_phone", "mute_notification_flag"};
    /**
     * DTO property names, read and written by CacheUtil in the same positions as COLUMNS.
     */
    private static final String[] FIELDS = {"id", "groupId", "groupName", "memberType", "memberId", "memberRole",
            "memberNickName", "memberAvatar", "memberAvatarUrl", "memberStatus", "inviterUid", "inviterNickName",
            "inviterAvatar", "inviterAvatarUrl", "inviteTime", "createTime", "approveTime", "phonePrivateFlag",
            "cellPhone", "muteNotificationFlag"};
    private static final String WHERE = "id = ?";

    /**
     * Gives null both when the provider returns no cursor and when no row matches; if several rows
     * share the id, only the first is converted.
     */
    public static GroupMemberDTO getById(Context context, long id) {
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_GROUP_MEMBER_APPLY, COLUMNS, WHERE,
                new String[]{String.valueOf(id)}, null);
        try {
            return cursor != null && cursor.moveToFirst() ? CacheUtil.fromCursor(cursor, FIELDS, GroupMemberDTO.class) : null;
        } finally {
            // Runs even when conversion throws, so the cursor is not left open.
            Utils.close(cursor);
        }
    }

    public static void deleteById(Context context, long id) {
        // Removes every cached row whose id equals the given id; nothing happens if none does.
        context.getContentResolver().delete(CacheProvider.CacheUri.CONTENT_GROUP_MEMBER_APPLY, WHERE, new String[]{String.valueOf(id)});
    }

    public static void update(Context context, GroupMemberDTO dto) {
        ContentValues values = CacheUtil.toValues(dto, COLUMNS, FIELDS);
        // The selection argument is read back from the converted values under the column key "id",
        // so the row named in the selection is the one being written.
        context.getContentResolver().call(CacheProvider.CacheUri.CONTENT_GROUP_MEMBER_APPLY, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.CONTENT_GROUP_MEMBER_APPLY, WHERE, new String[]{values.getAsString("id")},
                        new ContentValues[]{values}));
    }
}
