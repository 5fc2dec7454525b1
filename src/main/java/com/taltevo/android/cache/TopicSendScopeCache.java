/*
 * Caches the post send scopes of the scene that SceneHelper reports as current. updateAll stamps
 * every converted row with that scene token and sends the batch, plus a selection on the same
 * token, to the provider's FUNCTION_CACHE call. get reads back rows for whatever token is current
 * at call time, sorted on _id.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.ui.forum.TopicScopeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a post may be sent, for the current scene (table_topic_send_scope).
 */
public class TopicSendScopeCache {
    /**
     * Parallel to FIELDS, 9 entries each; scene_token is added to each row by updateAll rather
     * than listed here.
     */
    private static final String[] COLUMNS = {"id", "parent_id", "name", "avatar", "avatar_url", "description", "forum_id",
            "target_tag", "leaf_flag"};
    private static final String[] FIELDS = {"id", "parentId", "name", "avatar", "avatarUrl", "description", "forumId",
            "targetTag", "leafFlag"};
    private static final String WHERE = "scene_token = ?";

    public static void updateAll(Context context, List<TopicScopeDTO> scopes) {
        // Read once, so every row and the selection argument carry the same token even if the
        // scene changes during the loop.
        String sceneToken = SceneHelper.getToken();
        // A null list gives a zero-length batch that is still sent with the scene selection.
        ContentValues[] values = new ContentValues[scopes == null ? 0 : scopes.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = CacheUtil.toValues(scopes.get(i), COLUMNS, FIELDS);
            // Without this column, get, which selects by scene_token, would not find the rows.
            values[i].put("scene_token", sceneToken);
        }
        context.getContentResolver().call(CacheProvider.CacheUri.CONTENT_TOPIC_SEND_SCOPE, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.CONTENT_TOPIC_SEND_SCOPE, WHERE, new String[]{sceneToken}, values));
    }

    public static List<TopicScopeDTO> get(Context context) {
        List<TopicScopeDTO> scopes = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_TOPIC_SEND_SCOPE, COLUMNS,
                WHERE, new String[]{SceneHelper.getToken()}, "_id");
        try {
            while (cursor != null && cursor.moveToNext()) {
                scopes.add(CacheUtil.fromCursor(cursor, FIELDS, TopicScopeDTO.class));
            }
        } finally {
            Utils.close(cursor);
        }
        return scopes;
    }
}
