package com.taltevo.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevo.android.app.TaltevoApp;

public class PushPreferences {

    private static final String FILE_NAME = "shared_push";
    public static final String KEY_PUSH_IDENTIFY = "pref_key_push_identify";
    private static SharedPreferences mSharedPreferences;

    /**
     * Opens "shared_push" only once, under the class lock. It is apart from LocalPreferences'
     * file, so offLine never clears the push identify. TaltevoApp.getContext() must be ready on
     * the first call.
     */
    public static SharedPreferences getSharedPreferences() {
        synchronized (PushPreferences.class) {
            if (mSharedPreferences == null) {
                Context context = TaltevoApp.getContext();
                mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        return mSharedPreferences;
    }

    public static  String getPushIdentify() {
        return getSharedPreferences().getString(KEY_PUSH_IDENTIFY, "");
    }

    public static void savePushIdentify(String pushIdentify) {
        getSharedPreferences().edit().putString(KEY_PUSH_IDENTIFY, pushIdentify).apply();
    }
}
