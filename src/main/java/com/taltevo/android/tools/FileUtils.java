package com.taltevo.android.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.taltevo.android.core.utils.FileProviderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * The folder at path (relative) on the external storage, or in the app's files folder when no
     * storage is mounted; made when missing.
     */
    public static File getDir(Context context, String path) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(root, path);
        dir.mkdirs();
        return dir;
    }

    public static void mkdirs(File root, String path) {
        new File(root, path).mkdirs();
    }

    /**
     * Deletes what the external storage folder at path holds, the folder stays.
     */
    public static void clearChildFile(String path) {
        File[] children = new File(Environment.getExternalStorageDirectory(), path).listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
            }
        }
    }

    /**
     * Deletes the file or the folder with everything in it.
     */
    public static void delFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
            }
        }
        file.delete();
    }

    /**
     * Extension of a file name, path or url, without the dot; "" when there is none.
     */
    public static String getExtension(String name) {
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        return dot > slash ? name.substring(dot + 1) : "";
    }

    /**
     * Mime type of a file name, url or bare extension; null when unknown.
     */
    public static String getMimeType(String name) {
        String ext = name.contains(".") || name.contains("/") ? MimeTypeMap.getFileExtensionFromUrl(name) : name;
        if (Utils.isNullString(ext)) {
            ext = getExtension(name);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    public static boolean copyFile(File source, File target) {
        try {
            return copy(new FileInputStream(source), target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean downLoadFile(String url, String localPath) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            File target = new File(localPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            return copy(connection.getInputStream(), target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the file with an app that views its type.
     */
    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProviderUtil.fromFile(activity, file), getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static boolean copy(InputStream input, File target) throws IOException {
        try (InputStream in = input; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        }
    }
}
