/*
 * Caches the user's entities in the provider's entity table and rebuilds them. toValues maps
 * twelve entity fields to columns, and build reads them back by position in PROJECTION. update and
 * updateAll send rows through the provider's FUNCTION_CACHE call, selected by type and id or by
 * type alone. get and delete query the table directly with the type-and-id selection.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.tools.Utils;

import java.util.List;

/**
 * The families, enterprises and organizations of the user (table_entity), one row per entity
 * type and id.
 */
public class EntityCache {
    /**
     * The order matters because build reads by index: index 0, _id, is skipped, and indexes 1 to
     * 12 feed the Entity constructor. A new column must be placed to match build and toValues.
     */
    public static final String[] PROJECTION = {"_id", "id", "entity_type", "avatar", "display_name", "json", "community_type",
            "community", "community_id", "region", "region_id", "default_forum_id", "feedback_forum_id"};
    private static final String WHERE_TYPE = "entity_type = ?";
    private static final String WHERE_TYPE_ID = "entity_type = ? AND id = ?";

    /**
     * The entity of the cursor's row (queried with PROJECTION).
     */
    public static Entity build(Cursor cursor) {
        // community_type, at index 6, is read as an int and narrowed to a byte. Each id column is
        // read with getLong.
        return new Entity(cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                (byte) cursor.getInt(6), cursor.getString(7), cursor.getLong(8), cursor.getString(9), cursor.getLong(10),
                cursor.getLong(11), cursor.getLong(12));
    }

    private static ContentValues toValues(Entity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("entity_type", entity.getEntityType());
        values.put("avatar", entity.getAvatar());
        values.put("display_name", entity.getDisplayName());
        values.put("json", entity.getEntityJson());
        values.put("community_type", entity.getCommunityType());
        values.put("community", entity.getCommunity());
        values.put("community_id", entity.getCommunityId());
        values.put("region", entity.getRegion());
        values.put("region_id", entity.getRegionId());
        values.put("default_forum_id", entity.getDefaultForumId());
        values.put("feedback_forum_id", entity.getFeedbackForumId());
        return values;
    }

    public static Entity get(Context context, String entityType, Long id) {
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.ENTITY, PROJECTION, WHERE_TYPE_ID,
                new String[]{entityType, String.valueOf(id)}, null);
        try {
            // Only the first matching row is used; when there is no row or no cursor, the result
            // is null.
            return cursor != null && cursor.moveToFirst() ? build(cursor) : null;
        } finally {
            Utils.close(cursor);
        }
    }

    public static void delete(Context context, String entityType, Long id) {
        // Removes the rows of this type and id directly, without the provider's cache call.
        context.getContentResolver().delete(CacheProvider.CacheUri.ENTITY, WHERE_TYPE_ID, new String[]{entityType, String.valueOf(id)});
    }

    /**
     * Replaces the stored row of the entity's type and id.
     */
    public static void update(Context context, Entity entity) {
        // A null entity writes nothing.
        if (entity == null) {
            return;
        }
        // The selection is the entity's own type and id, so the rows for that key are handled
        // together with the single new row.
        context.getContentResolver().call(CacheProvider.CacheUri.ENTITY, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.ENTITY, WHERE_TYPE_ID,
                        new String[]{entity.getEntityType(), String.valueOf(entity.getId())}, new ContentValues[]{toValues(entity)}));
    }

    /**
     * Replaces all stored entities of the type.
     */
    public static void updateAll(Context context, String entityType, List<Entity> entities) {
        // A null list gives an empty row array, which is still sent with the type selection.
        ContentValues[] values = new ContentValues[entities == null ? 0 : entities.size()];
        for (int i = 0; i < values.length; i++) {
            // Each row uses the same column mapping as update, so build can read these rows back.
            values[i] = toValues(entities.get(i));
        }
        context.getContentResolver().call(CacheProvider.CacheUri.ENTITY, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.ENTITY, WHERE_TYPE, new String[]{entityType}, values));
    }
}
