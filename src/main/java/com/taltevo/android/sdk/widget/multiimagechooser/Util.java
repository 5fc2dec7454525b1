/*
 * Builds the device's picture folders from the media store. It asks for the file path of each
 * external image, newest modified first, skips rows whose path is null or whose file no longer
 * exists, and groups the rest by the absolute path of their parent folder. The map keeps insertion
 * order, so folders come in the order of their newest picture and the paths inside each folder
 * stay newest first.
 */
package com.taltevo.android.sdk.widget.multiimagechooser;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures of the media store, newest first, grouped by folder.
 */
public class Util {

    private final Context mContext;

    public Util(Context context) {
        mContext = context;
    }

    public List<FileTraversal> LocalImgFileList() {
        Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor gives an empty list rather than null.
        if (cursor == null) {
            return new ArrayList<FileTraversal>();
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                String key = parent == null ? "" : parent.getAbsolutePath();
                // A folder is created on its first picture and named after the folder, not its
                // full path.
                FileTraversal folder = folders.get(key);
                if (folder == null) {
                    folder = new FileTraversal();
                    folder.filename = parent == null ? "" : parent.getName();
                    folders.put(key, folder);
                }
                folder.filecontent.add(path);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return new ArrayList<FileTraversal>(folders.values());
    }
}
