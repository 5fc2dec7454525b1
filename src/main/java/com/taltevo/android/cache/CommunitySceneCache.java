/*
 * Caches the scene list of one api key and rebuilds it. deleteOldThenInsertNew writes one row per
 * scene, holding its token, name and whole JSON, through the provider's FUNCTION_CACHE call with
 * the api key as selection. getAll reads back only scene_json, in _id order, so the token and name
 * columns are not read here.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.ui.user.SceneDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Scenes of a scene list request (table_community_scene), kept per api key.
 */
public class CommunitySceneCache {
    private static final String WHERE = "api_key = ?";

    public static void deleteOldThenInsertNew(Context context, String apiKey, List<SceneDTO> scenes) {
        // A null list gives an empty row array, which is still sent with the same selection.
        ContentValues[] values = new ContentValues[scenes == null ? 0 : scenes.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put("api_key", apiKey);
            values[i].put("scene_token", scenes.get(i).getSceneToken());
            // The whole DTO is stored, because getAll rebuilds each scene from this column alone.
            values[i].put("scene_json", GsonHelper.toJson(scenes.get(i)));
            values[i].put("scene_name", scenes.get(i).getName());
        }
        context.getContentResolver().call(CacheProvider.CacheUri.COMMUNITY_SCENE, CacheProvider.FUNCTION_CACHE, null,
                CacheUtil.toBundle(CacheProvider.CacheUri.COMMUNITY_SCENE, WHERE, new String[]{apiKey}, values));
    }

    public static List<SceneDTO> getAll(Context context, String apiKey) {
        List<SceneDTO> scenes = new ArrayList<>();
        // The _id order gives the scenes back in the order the rows were stored.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.COMMUNITY_SCENE, new String[]{"scene_json"},
                WHERE, new String[]{apiKey}, "_id");
        try {
            // With no cursor the list is empty, and the finally closes the cursor even if parsing
            // throws.
            while (cursor != null && cursor.moveToNext()) {
                scenes.add(GsonHelper.fromJson(cursor.getString(0), SceneDTO.class));
            }
        } finally {
            Utils.close(cursor);
        }
        return scenes;
    }
}
