/*
 * Stores app-wide settings and login state in the private SharedPreferences file named by SANDBOX.
 * Typed get and save helpers do the storage; with a null context the getters return a fixed
 * fallback and the savers do nothing. The login methods build on them: logonSuccess writes state 3
 * with the account, uid, token, content server and access points, and offLine resets these, so
 * isLoggedIn, getToken, getUid and getAccount report whichever of the two ran last. Token and
 * login changes are also copied into the Preferences class and the message session manager, so
 * those stores have to be changed in step with this one. Every write goes through apply.
 */
package com.taltevo.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.browser.utils.WebUtils;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.user.LogonCommandResponse;
import com.taltevo.rest.user.SystemInfoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 本地化服务，负责app系统级的属性缓存，以及提供业务上的逻辑，例如：登录状态记录等
 */
public class LocalPreferences {

    /**
     * Name of the single preferences file that every method in this class reads and writes;
     * renaming it would leave all stored values behind in the old file.
     */
    public static final String SANDBOX = "shared_prefs";

    public static int getInt(Context context, String key, int defulat) {
        // With a null context this returns 0, not the caller's default; the default applies only
        // when the key is absent from the file.
        int result = 0;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            result = sharedPreferences.getInt(key, defulat);
        }

        return result;
    }

    public static void saveInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // read right after this call already sees the new value.
            editor.apply();
        }
    }

    public static long getLong(Context context, String key, long defulat) {
        long result = 0;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            result = sharedPreferences.getLong(key, defulat);
        }

        return result;
    }

    public static void saveLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static float getFloat(Context context, String key, float defulat) {
        float result = 0.0f;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            result = sharedPreferences.getFloat(key, defulat);
        }

        return result;
    }

    public static void saveFloat(Context context, String key, float value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    public static String getString(Context context, String key, String defulat) {
        // With a null context the result is the empty string, even when the caller passed null as
        // the default.
        String result = "";
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            result = sharedPreferences.getString(key, defulat);
        }

        return result;
    }

    public static void saveString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defulat) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            result = sharedPreferences.getBoolean(key, defulat);
        }

        return result;
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Keys for the login, device and cached server values below, all kept in the SANDBOX file.
     */
    public static final String PREF_KEY_LOGON_STATE = "pref_key_logon_state";  // 登录状态
    public static final String PREF_KEY_LATEST_LOGON_VERSION = "pref_key_latest_logon_version"; // 上次登录的APP版本号
    public static final String PREF_KEY_TOKEN = "pref_key_token"; // token
    public static final String PREF_KEY_LAST_LOGON_ACCOUNT = "pref_key_last_logon_account"; // 上次登录帐号, 自动填充用
    public static final String PREF_KEY_LAST_LOGON_UID = "pref_key_last_logon_uid"; // 上次登录的用户id
    public static final String PREF_KEY_DEVICE_ID = "pref_key_device_id";
    public static final String PREF_KEY_INITIAL_SYNC_FAILED = "pref_key_initial_sync_failed";
    public static final String PREF_KEY_ACCESS_POINTS = "pref_key_access_points";
    public static final String PREF_KEY_SHOW_VERIFY_ALERT_ON_MAIN = "pref_key_need_show_verify_alert_on_main"; //在main上显示认证弹窗
    public static final String PREF_KEY_CONTENT_SERVER = "pref_key_content_server";
    public static final String PREF_KEY_FIRST_TIME_OPEN = "pref_key_first_time_open";
    public static final String PREF_KEY_TREASURE_INFO = "pref_key_treasure_info";
    public static final String PREF_KEY_USER_SYSTEM_INFO = "pref_key_user_system_info";
    public static final String PREF_KEY_SERVICE_CATEGORY_VERSION = "pref_key_service_category_version";
    public static final String PREF_KEY_LAST_LOGON_ACCOUNT_REGION = "pref_key_last_logon_account_region"; // 上次登录帐号的区号, 自动填充用
    public static final String PREF_KEY_PLATE_NUMBER = "pref_key_plate_number";

    public static boolean isLoggedIn(Context context) {
        if (context != null) {
            // Only the value 3 written by logonSuccess counts as logged in; a missing key reads as
            // 1, the same value offLine writes, so a fresh install starts logged out.
            return getInt(context, PREF_KEY_LOGON_STATE, 1) == 3;
        }

        return false;
    }

    /**
     * Writes the token both here and into the Preferences store; updating only one of them would
     * let the two copies disagree.
     */
    public static void saveToken(Context context, String token) {
        if (context != null) {
            //保存app全局的
            saveString(context, PREF_KEY_TOKEN, token);

            //保存sdk用到的
            Preferences.saveString(context, PREF_KEY_TOKEN, token);
        }
    }

    public static String getToken(Context context) {
        if (context != null) {
            return getString(context, PREF_KEY_TOKEN, "");
        }

        return "";
    }

    /**
     * Puts every login key change into one editor and one apply, so readers never see the login
     * only half cleared; the message session uid, cookies, club cache and the Preferences copy are
     * reset after it.
     */
    public static void offLine(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(LocalPreferences.PREF_KEY_LOGON_STATE, 1);
            editor.putString(LocalPreferences.PREF_KEY_TOKEN, "");
            editor.putLong(LocalPreferences.PREF_KEY_LAST_LOGON_UID, 0);
            // On logout the initial sync is marked as failed, so the next session starts without a
            // recorded successful sync.
            editor.putBoolean(LocalPreferences.PREF_KEY_INITIAL_SYNC_FAILED, true);
            editor.remove("key_punch_time");
            editor.remove("key_punch_last_time");
            editor.remove(PREF_KEY_SHOW_VERIFY_ALERT_ON_MAIN);
            editor.remove(PREF_KEY_USER_SYSTEM_INFO);
            editor.apply();

            // 用户退出，清空消息会话信息
            TaltevoApp.getUserMessageApp().getMessageSessionManager()
                    .setUid(0);
            WebUtils.clearCookies(context);
            //清除圈子缓存的用户信息
            ClubHelper.recycle();
            //sdk中同样保存了用户的信息
            Preferences.offLine(context);
        }
    }

    /**
     * The response must not be null, because its uid, token, content server and access points are
     * read from it directly.
     */
    public static void logonSuccess(Context context, int regionCode, String account, LogonCommandResponse response) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(PREF_KEY_LOGON_STATE, 3);
            editor.putInt(PREF_KEY_LATEST_LOGON_VERSION, StaticUtils.getVersionCode());
            editor.putInt(PREF_KEY_LAST_LOGON_ACCOUNT_REGION, regionCode);
            editor.putString(PREF_KEY_LAST_LOGON_ACCOUNT, account);
            editor.putLong(PREF_KEY_LAST_LOGON_UID, response.getUid());
            editor.putString(PREF_KEY_TOKEN, response.getLoginToken());
            editor.putString(PREF_KEY_CONTENT_SERVER, response.getContentServer());
            // The access point list is not part of this batch; it is saved after apply through
            // saveAccessPoints, which joins it into one string.
            List<String> accessPoints = response.getAccessPoints();
            editor.apply();

            saveAccessPoints(context, accessPoints);

            // 设置消息会话的当前用户
            TaltevoApp.getUserMessageApp().getMessageSessionManager()
                    .setUid(response.getUid());

            // The Preferences store gets the same token, content server and access points, so its
            // login state matches the values written above.
            Preferences.logonSuccess(context, response.getLoginToken(), response.getContentServer(), response.getAccessPoints());
        }
    }

    public static long getUid(Context context) {
        if (context != null) {
            // Returns 0 before any login and after offLine, which writes 0 to this key.
            return getLong(context, PREF_KEY_LAST_LOGON_UID, 0);
        }

        return 0;
    }

    public static List<String> getAccessPoints(Context context) {
        if (context != null) {
            SharedPreferences sharePreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            // Splits on the same separator saveAccessPoints joins with, so a stored "a<sep>b"
            // yields ["a","b"] and an empty stored string yields an empty list. Copying into an
            // ArrayList makes the result resizable, which the Arrays.asList view is not. A null
            // context returns null, not an empty list.
            return new ArrayList(Arrays.asList(TextUtils.split(sharePreferences.getString(PREF_KEY_ACCESS_POINTS, ""), "‚‗‚")));
        }
        return null;
    }

    public static void saveAccessPoints(Context context, List<String> accessPoints) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // A null or empty list is stored as the empty string, which getAccessPoints reads back
            // as an empty list.
            if (CollectionUtils.isEmpty(accessPoints)) {
                editor.putString(PREF_KEY_ACCESS_POINTS, "");
                editor.apply();
            } else {
                String[] strings = accessPoints.toArray(new String[accessPoints.size()]);
                // An entry that itself contains the separator would come back from getAccessPoints
                // as two entries.
                editor.putString(PREF_KEY_ACCESS_POINTS, TextUtils.join("‚‗‚", strings));
                editor.apply();
            }
        }
    }

    public static String getAccount(Context context) {
        if (context != null) {
            return LocalPreferences.getString(context, PREF_KEY_LAST_LOGON_ACCOUNT, "");
        }

        return "";
    }

    /**
     * 获取设备号
     */
    public static String getDeviceID(Context context) {
        if (context != null) {
            // Using null as the default tells "never stored" apart from any stored value, so
            // StaticUtils.getDeviceID is called once and its result is reused on later calls.
            String deviceId = getString(context, PREF_KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = StaticUtils.getDeviceID(context);
                saveString(context, PREF_KEY_DEVICE_ID, deviceId);
            }
            return deviceId;
        }

        return "";
    }

    public static void saveUserSystemInfo(Context context, SystemInfoResponse systemInfoResponse) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A null response puts null for the key, which SharedPreferences treats as removing
            // it.
            editor.putString(PREF_KEY_USER_SYSTEM_INFO, systemInfoResponse == null ? null : GsonHelper.toJson(systemInfoResponse));
            editor.apply();
        }
    }

    public static SystemInfoResponse getUserSystemInfo(Context context) {
        SystemInfoResponse systemInfoResponse = null;
        if (context != null) {
            String jsonStr = getString(context, PREF_KEY_USER_SYSTEM_INFO, null);
            // The result is whatever GsonHelper.fromJson makes of the stored JSON; with a null
            // context nothing is read and null is returned.
            systemInfoResponse = GsonHelper.fromJson(jsonStr, SystemInfoResponse.class);
        }
        return systemInfoResponse;
    }

    public static void remove(Context context, String key) {
        // Does nothing for a null context or for a key that Utils.isNullString rejects.
        if (context != null && !Utils.isNullString(key)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
