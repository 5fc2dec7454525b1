package com.taltevo.android.oa.filemanager;

import android.os.Environment;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;

import java.io.File;

/**
 * Where the file manager keeps downloads, and the pool its download jobs run on.
 */
public class FileManagerConstants {

    /** Plain downloads while they are written, before they are encrypted into the cache. */
    public static final String FILE_MANAGER_EXTERNAL_CACHE_PATH =
            new File(TaltevoApp.getContext().getExternalCacheDir(), "filemanager").getPath();

    /** Downloaded files, encrypted (XorCryptUtli), named by their content uri. */
    public static final String FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_CACHE_PATH =
            new File(TaltevoApp.getContext().getExternalFilesDir(null), "filemanager").getPath();

    /** Files the user saved. */
    public static final String FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_DOWNLOADS_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    public static final ThreadPool FILE_MANAGER_THREAD_POOL = new ThreadPool();

    /** File extension to MIME type, for opening a file in another app. */
    public static final String[][] MIME_MapTable = {
            {".txt", "text/plain"}, {".htm", "text/html"}, {".html", "text/html"}, {".xml", "text/xml"},
            {".pdf", "application/pdf"}, {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".zip", "application/zip"}, {".rar", "application/x-rar-compressed"},
            {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"}, {".gif", "image/gif"},
            {".bmp", "image/bmp"}, {".mp3", "audio/mpeg"}, {".wav", "audio/x-wav"}, {".amr", "audio/amr"},
            {".mp4", "video/mp4"}, {".3gp", "video/3gpp"}, {".epub", "application/epub+zip"}};
}
