package com.taltevo.android.tools;

import android.database.Cursor;
import android.net.Uri;

public class Utils {

    /**
     * True for null, "" and blank text, and for the text "null" (a missing value written out, as
     * Action2Router's routes do).
     */
    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * True when the url's host is the app server's host or one of its sub-domains.
     */
    public static boolean isTaltevoUrl(String url) {
        if (isNullString(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String serverHost = Uri.parse(StaticUtils.getServerBase()).getHost();
        return host != null && serverHost != null && (host.equals(serverHost) || host.endsWith("." + serverHost));
    }

    /**
     * Text of the progress dialog types used by the screens: 2 upload, 3 submit, 4 loading,
     * 9 recognizing a code, anything else "please wait".
     */
    public static String getProgressDialogMsg(int type) {
        switch (type) {
            case 2:
                return "正在上传...";
            case 3:
                return "正在提交...";
            case 4:
                return "正在加载...";
            case 9:
                return "正在识别...";
            default:
                return "请稍候...";
        }
    }
}
