/*
 * Stores the scene list in the cache provider and reads it back as SceneDTOs. update converts each
 * scene with CacheUtil.toValues and sends the whole batch to the provider's FUNCTION_CACHE call
 * with no selection. It then passes the same list to SceneHelper.reset, so the write happens
 * before the current scene is checked against the new list. getAll reads every row sorted by _id
 * and converts it with CacheUtil.fromCursor.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.ui.user.SceneDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes the user may switch between (table_scene), in the order the server gave them.
 */
public class SceneCache {
    /**
     * Parallel to FIELDS, 13 entries each; some names differ, e.g. column alias holds aliasName
     * and avatar_uri holds avatar.
     */
    private static final String[] COLUMNS = {"scene_token", "scene_type", "entity_type", "entity_content", "name", "alias",
            "avatar_uri", "avatar_url", "community_type", "status", "community_id", "community_name", "title_name"};
    private static final String[] FIELDS = {"sceneToken", "sceneType", "entityType", "entityContent", "name", "aliasName",
            "avatar", "avatarUrl", "communityType", "status", "communityId", "communityName", "titleName"};

    /**
     * Replaces the stored scenes, and keeps the current scene one of them (SceneHelper.reset).
     */
    public static void update(Context context, List<SceneDTO> scenes) {
        // A null list gives a zero-length batch, so the provider call still runs;
        // SceneHelper.reset then receives the null list itself.
        ContentValues[] values = new ContentValues[scenes == null ? 0 : scenes.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = CacheUtil.toValues(scenes.get(i), COLUMNS, FIELDS);
        }
        context.getContentResolver().call(CacheProvider.CacheUri.SCENE, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.SCENE, null, null, values));
        SceneHelper.reset(scenes);
    }

    public static List<SceneDTO> getAll(Context context) {
        List<SceneDTO> scenes = new ArrayList<>();
        // No selection, so every stored scene is read; sorting on _id fixes the order the list is
        // returned in.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.SCENE, COLUMNS, null, null, "_id");
        try {
            // A null cursor or an empty table yields an empty list, never null.
            while (cursor != null && cursor.moveToNext()) {
                scenes.add(CacheUtil.fromCursor(cursor, FIELDS, SceneDTO.class));
            }
        } finally {
            Utils.close(cursor);
        }
        return scenes;
    }
}
