/*
 * Reads the cached post list filters of one scene as TopicFilterDTOs, selecting rows by
 * scene_token and sorting them on _id. Each row is converted with CacheUtil.fromCursor using
 * FIELDS, which pairs index by index with COLUMNS.
 */
package com.taltevo.android.cache;

import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.ui.forum.TopicFilterDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Post list filters of a scene (table_topic_query_filter).
 */
public class TopicQueryFilterCache {
    /**
     * Parallel to FIELDS, 9 entries each; scene_token is only used in the selection and is not
     * read into the DTO.
     */
    private static final String[] COLUMNS = {"id", "parent_id", "name", "description", "avatar", "avatar_url", "action_url",
            "default_flag", "leaf_flag"};
    private static final String[] FIELDS = {"id", "parentId", "name", "description", "avatar", "avatarUrl", "actionUrl",
            "defaultFlag", "leafFlag"};

    public static List<TopicFilterDTO> get(Context context, String sceneToken) {
        List<TopicFilterDTO> filters = new ArrayList<>();
        // The caller's token is bound as the only selection argument, so filters of other scenes
        // are never returned.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_TOPIC_QUERY_FILTER, COLUMNS,
                "scene_token = ?", new String[]{sceneToken}, "_id");
        try {
            // A null cursor or no matching rows gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                filters.add(CacheUtil.fromCursor(cursor, FIELDS, TopicFilterDTO.class));
            }
        } finally {
            Utils.close(cursor);
        }
        return filters;
    }
}
