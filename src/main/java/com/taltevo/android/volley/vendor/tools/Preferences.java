package com.taltevo.android.volley.vendor.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.List;

/**
 * The network layer's own settings: server base and API prefix (set by initialize), and in its
 * preferences file the logged-on user's token and content server, under the keys the app writes
 * them with (pref_key_token, pref_key_content_server).
 */
public class Preferences {

    private static final String SANDBOX = "volley_preferences";
    private static final String PREF_KEY_TOKEN = "pref_key_token";
    private static final String PREF_KEY_CONTENT_SERVER = "pref_key_content_server";

    private static String serverBase = "";
    private static String prefix = "";

    public static void initialize(Context context, String serverBase, String prefix, File cacheDir) {
        Preferences.serverBase = serverBase;
        Preferences.prefix = prefix == null ? "" : prefix;
    }

    public static String getPrefix(Context context) {
        return prefix;
    }

    /**
     * A full URL is returned as it is; a path is joined to the server base with one slash.
     */
    public static String getUrl(String api) {
        if (api.contains("://")) {
            return api;
        }
        if (serverBase.endsWith("/") && api.startsWith("/")) {
            return serverBase + api.substring(1);
        }
        return serverBase + (serverBase.endsWith("/") || api.startsWith("/") ? "" : "/") + api;
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return get(context).getString(PREF_KEY_TOKEN, "");
    }

    public static String getContentServer(Context context) {
        return get(context).getString(PREF_KEY_CONTENT_SERVER, "");
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void saveLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    public static void logonSuccess(Context context, String token, String contentServer, List<String> accessPoints) {
        get(context).edit().putString(PREF_KEY_TOKEN, token).putString(PREF_KEY_CONTENT_SERVER, contentServer).apply();
    }

    public static void offLine(Context context) {
        get(context).edit().remove(PREF_KEY_TOKEN).apply();
    }
}
