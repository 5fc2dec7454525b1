/*
 * Caches group manager requests one row at a time, keyed by the op_request_id column. The DTO's id
 * property is stored in that column, so getByRequestId and update agree on the key. Reads convert
 * the first matching row with CacheUtil.fromCursor. Writes turn the DTO into values with
 * CacheUtil.toValues and pass them, with the key selection, to the provider's FUNCTION_CACHE call.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.group.GroupOpRequestDTO;

/**
 * Requests to become a group's manager (table_group_manager_apply), by request id.
 */
public class GroupAdminRequestCacheSupport {
    /**
     * Parallel to FIELDS, 14 entries each; entry 0 pairs column op_request_id with property id, so
     * the two arrays must change together.
     */
    private static final String[] COLUMNS = {"op_request_id", "group_id", "group_name", "requestor_uid", "requestor_name",
            "requestor_avatar", "requestor_avatar_url", "requestor_comment", "operation_type", "status", "operator_uid",
            "process_message", "create_time", "process_time"};
    private static final String[] FIELDS = {"id", "groupId", "groupName", "requestorUid", "requestorName",
            "requestorAvatar", "requestorAvatarUrl", "requestorComment", "operationType", "status", "operatorUid",
            "processMessage", "createTime", "processTime"};
    private static final String WHERE = "op_request_id = ?";

    /**
     * Returns null when the cursor is null or no row matches; the cursor is closed in finally
     * either way.
     */
    public static GroupOpRequestDTO getByRequestId(Context context, long requestId) {
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_GROUP_MANAGER_APPLY, COLUMNS, WHERE,
                new String[]{String.valueOf(requestId)}, null);
        try {
            return cursor != null && cursor.moveToFirst() ? CacheUtil.fromCursor(cursor, FIELDS, GroupOpRequestDTO.class) : null;
        } finally {
            Utils.close(cursor);
        }
    }

    /** Nothing to write for a request not in the cache (the screen opened from a notice). */
    public static void update(Context context, GroupOpRequestDTO dto) {
        // Returning here keeps a null DTO from reaching CacheUtil.toValues and the provider.
        if (dto == null) {
            return;
        }
        ContentValues values = CacheUtil.toValues(dto, COLUMNS, FIELDS);
        // The key is read back from the values by column name, so the selection uses exactly the
        // request id that is being written.
        context.getContentResolver().call(CacheProvider.CacheUri.CONTENT_GROUP_MANAGER_APPLY, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.CONTENT_GROUP_MANAGER_APPLY, WHERE,
                        new String[]{values.getAsString("op_request_id")}, new ContentValues[]{values}));
    }
}
