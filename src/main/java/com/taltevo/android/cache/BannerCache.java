/*
 * Reads the cached banners of one scene, location and group from the cache provider, in _id order,
 * and turns each row's JSON back into a BannerDTO.
 */
package com.taltevo.android.cache;

import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.banner.BannerDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners of a launchpad location kept per scene (table_banners).
 */
public class BannerCache {

    public static List<BannerDTO> get(Context context, String sceneToken, String itemLocation, String itemGroup) {
        List<BannerDTO> banners = new ArrayList<>();
        // itemLocation is matched against the path column.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_BANNER, new String[]{"json"},
                "scene_token = ? AND path = ? AND item_group = ?", new String[]{sceneToken, itemLocation, itemGroup}, "_id");
        // With no cursor the list comes back empty, and the finally closes the cursor even when a
        // row fails to parse.
        try {
            while (cursor != null && cursor.moveToNext()) {
                banners.add(GsonHelper.fromJson(cursor.getString(0), BannerDTO.class));
            }
        } finally {
            Utils.close(cursor);
        }
        return banners;
    }
}
