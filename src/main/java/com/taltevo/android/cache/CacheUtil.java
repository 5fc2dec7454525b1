package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.io.File;

public class CacheUtil {

    /**
     * Arguments of CacheProvider.call(FUNCTION_CACHE): delete what selection matches in the
     * table of uri, then insert the values, in one transaction.
     */
    public static Bundle toBundle(Uri uri, String selection, String[] selectionArgs, ContentValues[] contentValues) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", uri);
        bundle.putString("selection", selection);
        bundle.putStringArray("selectionArgs", selectionArgs);
        bundle.putParcelableArray("contentValues", contentValues);
        return bundle;
    }

    /**
     * Folder of the network layer's response cache.
     */
    public static File generateCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "volley");
        dir.mkdirs();
        return dir;
    }

    /**
     * Free bytes on the external storage, 0 when none is mounted.
     */
    public static long diskFreeToUse() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * A table row of the dto: each column gets the dto's field of the same position in fields.
     */
    static ContentValues toValues(Object dto, String[] columns, String[] fields) {
        JsonObject json = GsonHelper.newGson().toJsonTree(dto).getAsJsonObject();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            JsonElement value = json.get(fields[i]);
            if (value != null && value.isJsonPrimitive()) {
                values.put(columns[i], value.getAsString());
            }
        }
        return values;
    }

    /**
     * The dto of the cursor's row, whose columns are in the order of fields.
     */
    static <T> T fromCursor(Cursor cursor, String[] fields, Class<T> clazz) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < fields.length; i++) {
            if (!cursor.isNull(i)) {
                json.addProperty(fields[i], cursor.getString(i));
            }
        }
        return GsonHelper.newGson().fromJson(json, clazz);
    }
}
