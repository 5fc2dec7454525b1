/*
 * Chooses how to open a file from its extension and supplies small helpers for the file manager
 * screens. The extension groups come from IFileManagerSupportExt and are also flattened into
 * FILE_EXT_LIST for quick checks. newInstanceOpenFragment maps an extension to a viewer fragment
 * and tells the listener whether the file is supported. The other helpers check download
 * permission against a catalog list cached in preferences, pack an item into a Bundle, look up
 * MIME types, format byte sizes and take the last segment of a URI.
 */
package com.taltevo.android.oa.filemanager.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.oa.filemanager.FileManagerConstants;
import com.taltevo.android.oa.filemanager.fragment.FileManagerMusicPlayerFragment;
import com.taltevo.android.oa.filemanager.fragment.FileManagerSuperFileFragment;
import com.taltevo.android.oa.filemanager.fragment.FileManagerVideoFragment;
import com.taltevo.android.oa.filemanager.fragment.FileManagerX5WebViewFragment;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.FileContentDTO;
import com.taltevo.rest.filemanagement.ListFileCatalogResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerUtil implements IFileManagerSupportExt {

    private static final String TAG = "FileManagerUtil";

    /**
     * Filled once by the static block from every group in FILE_EXT_ARRAY; canOpen relies on it.
     */
    public static final List<String> FILE_EXT_LIST = new ArrayList<>();

    // Flatten all supported extension groups into a single list
    static {
        for (String[] extArray : FILE_EXT_ARRAY) {
            for (String ext : extArray) {
                FILE_EXT_LIST.add(ext);
            }
        }
    }

    private FileManagerUtil() {}

    /**
     * Returns a viewer fragment, or null when the extension is compressed or unknown. The
     * listener, if given, gets exactly one call: success when a fragment is built, unsupport
     * otherwise.
     */
    public static BaseFragment newInstanceOpenFragment(String path, FileManagerOpenListener openListener) {

        BaseFragment fragment = null;

        String extension = FileManagerUtil.getExt(path);

        // Groups are tested in this order and the first match wins, so an extension listed in two
        // groups opens with the earlier group's viewer.
        if(FileManagerUtil.contains(FILE_EXT_COMPRESSED_ARRAY, extension)) {
            if(openListener != null)
                openListener.unsupport();
        } else if(FileManagerUtil.contains(FILE_EXT_DOCUMENT_ARRAY, extension)) {
            fragment = FileManagerSuperFileFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else if(FileManagerUtil.contains(FILE_EXT_TEXT_ARRAY, extension)) {
            fragment = FileManagerX5WebViewFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else if(FileManagerUtil.contains(FILE_EXT_PDF_ARRAY, extension)) {
            fragment = FileManagerSuperFileFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else if(FileManagerUtil.contains(FILE_EXT_EPUB_ARRAY, extension)) {
            fragment = FileManagerSuperFileFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else if(FileManagerUtil.contains(FILE_EXT_WEB_ARRAY, extension)) {
            fragment = FileManagerX5WebViewFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else if(FileManagerUtil.contains(FILE_EXT_PICTURE_ARRAY, extension)) {
            fragment = FileManagerX5WebViewFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else if(FileManagerUtil.contains(FILE_EXT_AUDIO_ARRAY, extension)) {
            fragment = FileManagerMusicPlayerFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else if(FileManagerUtil.contains(FILE_EXT_VEDIO_ARRAY, extension)) {
            fragment =FileManagerVideoFragment.newInstance(path);
            if(openListener != null)
                openListener.success();
        } else {
            if(openListener != null)
                openListener.unsupport();
        }


        return fragment;
    }


    /**
     * Uses List.contains, which is case-sensitive, unlike the equalsIgnoreCase matching in
     * newInstanceOpenFragment; a path with no dot yields a null extension.
     */
    public static boolean canOpen(String path) {
        String extension = FileManagerUtil.getExt(path);
        return FILE_EXT_LIST.contains(extension);
    }

    /**
     * Keeps the leading dot: "  Report.PDF " trims to "Report.PDF" and returns ".PDF". Returns
     * null for an empty path or one with no dot.
     */
    private static String getExt(String filePath) {
        String extension = null;
        if(!TextUtils.isEmpty(filePath)) {
            filePath = filePath.trim();
            int lastPosition = filePath.lastIndexOf('.');
            if (lastPosition != -1) {
                extension = filePath.substring(lastPosition, filePath.length());
            }
        }
        return extension;
    }

    /**
     * Case-insensitive membership test; it returns false when either argument is null.
     */
    public static boolean contains(String[] parentArray, String compare) {

        if(parentArray != null && compare != null) {
            for(String parent : parentArray) {
                if(compare.equalsIgnoreCase(parent)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the catalog list cached as JSON under "list_file_catalog_response". It returns true
     * only when a catalog with this id has a non-null download permission greater than 0;
     * otherwise, including when nothing is cached, it returns false.
     */
    public static boolean havePermission(Context context, long catalogId) {

        String userJson = LocalPreferences.getString(context, "list_file_catalog_response", "");
        ListFileCatalogResponse listFileCatalogResponse = GsonHelper.fromJson(userJson, ListFileCatalogResponse.class);
        if(listFileCatalogResponse != null) {
            List<FileCatalogDTO> catalogList = listFileCatalogResponse.getCatalogs();
            if(catalogList != null && catalogList.size() > 0) {
                for(FileCatalogDTO catalog : catalogList) {
                    Long id = catalog.getId();
                    Byte downloadPermission = catalog.getDownloadPermission();
                    if(downloadPermission != null && downloadPermission > 0) {
                        if(id == catalogId) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * catalogId, size and createTime are unboxed here, so the item must have all three set, or
     * this throws.
     */
    public static Bundle getFileBundle(FileContentDTO content){
        Bundle bundle = new Bundle();
        bundle.putLong("file_id", content.getId());
        bundle.putLong("catalog_id", content.getCatalogId());
        bundle.putString("file_name", content.getName());
        bundle.putString("file_icon_url", content.getIconUrl());
        bundle.putString("file_url", content.getContentUrl());
        bundle.putString("file_uri", content.getContentUri());
        bundle.putLong("file_size", content.getSize());
        bundle.putLong("file_create_time", content.getCreateTime().getTime());
        return bundle;
    }


    /**
     * 根据文件后缀名获得对应的MIME类型。
     * @param file
     */
    public static String getMIMEType(File file) {

        String type="*/*";
        String fName = file.getName();
        //获取后缀名前的分隔符"."在fName中的位置。
        int dotIndex = fName.lastIndexOf(".");
        if(dotIndex < 0){
            return type;
        }
        /* 获取文件的后缀名*/
        String end=fName.substring(dotIndex, fName.length()).toLowerCase();
        if(end=="")return type;
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        for(int i=0;i<FileManagerConstants.MIME_MapTable.length;i++){
            // The loop does not stop at a match, so if the table lists a suffix twice, the later
            // entry wins.
            if(end.equals(FileManagerConstants.MIME_MapTable[i][0]))
                type = FileManagerConstants.MIME_MapTable[i][1];
        }
        return type;
    }

    /**
     * Picks the largest unit that keeps the value at least 1. For example, 1536 bytes is 1.5 KB,
     * giving "1.50KB", and 3221225472 bytes divides three times to 3.0, giving "3.00GB". Zero or
     * negative sizes return an empty string, and String.format uses the default locale for the
     * decimal separator.
     */
    public static String formatSize(long size) {
        if(size <= 0) {
            return "";
        }

        double fileLength = size / 1024.0;

        if(fileLength < 1) {
            return String.format("%.2fB", (double) size);
        }
        if((fileLength = fileLength / 1024.0) < 1) {
            return String.format("%.2fKB", (double) size / 1024.0);
        }
        if((fileLength = fileLength / 1024.0) < 1) {
            return String.format("%.2fMB", (double) size / 1024.0 / 1024.0);
        }
        return String.format("%.2fGB", fileLength);
    }

    /**
     * Returns the text after the last '/', so "files/abc123" gives "abc123". A URI without a
     * slash, or one that Utils.isNullString rejects, gives null.
     */
    public static String getKeyByUri(String contentUri) {

        String key = null;

        if (!Utils.isNullString(contentUri)) {
            int last = contentUri.lastIndexOf("/");
            if(last != -1) {
                key = contentUri.substring(last + 1, contentUri.length());
            }
        }

        return key;
    }

}
