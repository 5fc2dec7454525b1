/*
 * Wraps a private SharedPreferences file holding the session id, the serialized upload strategy, a
 * running log id counter and a JSON map of upload records. The map is stored as a single string,
 * so each save reads the whole map, changes one entry and writes it all back.
 */
package com.taltevo.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class StatisticsPreferences {

    private static final String FILE_NAME = "shared_statistics";

    public static final String KEY_SESSION_ID = "pref_key_session_id";
    public static final String KEY_UPLOAD_STRATEGY = "pref_key_upload_strategy";
    public static final String KEY_LOG_ID = "pref_key_log_id";
    public static final String KEY_LOG_UPLOAD_RECORD = "pref_key_log_upload_record";

    private static SharedPreferences mSharedPreferences;

    /**
     * Created once under the class lock from the application context, then reused.
     */
    public static SharedPreferences getSharedPreferences(){
        synchronized (StatisticsPreferences.class){
            if (mSharedPreferences == null){
                mSharedPreferences  = TaltevoApp.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        return mSharedPreferences;
    }

    public static String getSessionId(){
        // Returns "0" when no session id has been stored.
        return getSharedPreferences().getString(KEY_SESSION_ID, "0");
    }

    public static String getUploadStrategy(){
        return getSharedPreferences().getString(KEY_UPLOAD_STRATEGY, "");
    }

    /**
     * Synchronized, so two callers never read the same value and get the same id. apply updates
     * the in-memory value at once, so the next call sees it before it reaches disk. After a reset,
     * ids start at 1.
     */
    public static synchronized long getNewLogId(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        long logId = sharedPreferences.getLong(KEY_LOG_ID, 0) + 1;
        sharedPreferences.edit().putLong(KEY_LOG_ID, logId).apply();
        return logId;
    }

    public static void resetLogId(){
        getSharedPreferences().edit().putLong(KEY_LOG_ID, 0).apply();
    }

    /**
     * When parsing returns null or throws, a new empty map is returned, so callers always get a
     * map they can add to.
     */
    public static Map<String, String> getLogUploadRecord(){
        String value = getSharedPreferences().getString(KEY_LOG_UPLOAD_RECORD, "");
        Map<String, String> logUploadRecord = null;
        try {
            logUploadRecord = GsonHelper.fromJson(value, new TypeToken<Map<String, String>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (logUploadRecord==null){
            logUploadRecord = new HashMap<>();
        }
        return logUploadRecord;
    }

    /**
     * Entries from earlier days are never removed here, so the stored map keeps growing until
     * registration clears it.
     */
    public static void saveLogUploadRecord(String key, String value){
        Map<String, String> records = getLogUploadRecord();
        records.put(key, value);
        getSharedPreferences().edit().putString(KEY_LOG_UPLOAD_RECORD, GsonHelper.toJson(records)).apply();
    }
}
