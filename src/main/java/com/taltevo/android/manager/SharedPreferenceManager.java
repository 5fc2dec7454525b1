/*
 * Reads and writes app settings and login data as key-value pairs in one private SharedPreferences
 * file named by SHARED_FILE_NAME, so every method here and any caller using the key constants
 * share the same store. Typed getters return a caller-given or fixed default when a key is absent.
 * Setters open an Editor, put one value and commit before returning. The generic get and save
 * helpers accept any key, so they reach the same entries as the named helpers, as long as the
 * stored type matches; reading a key with a different type than it was written with throws
 * ClassCastException from SharedPreferences.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * All members are static and the class holds no instance state; each call reopens the preferences
 * file by name through the Context it is given.
 */
public class SharedPreferenceManager {
	private static final String TAG = SharedPreferenceManager.class.getSimpleName();

	/**
	 * Name of the single preferences file that every method opens; values saved under another name
	 * would not be seen by any getter here.
	 */
	public static final String SHARED_FILE_NAME = "taltevo_education";

	// login 相关的 name
	public final static String SHARED_IS_LOG_IN = "is_log_in";
	/**
	 * Key for the signed-in user name, read back by getLoginName.
	 */
	public final static String SHARED_SIGN_IN_NAME = "taltevo_sign_in_user_name";
	public final static String SHARED_SESSION_ID = "session_id";

		
	// 推送 相关
	public final static String SHARED_NOTIFICATION_VIBRATION = "notification_vibration";
	public final static String SHARED_NOTIFICATION_VOICE = "notification_voice";

	
	// 定位 相关
	public final static String KEY_USER_LOCATION_LATITUDE = "latitude";
	public final static String KEY_USER_LOCATION_LONGITUDE = "longitude";
	
	/**
	 * 
	 * 配置相关
	 */
	
	public final static String SHARED_CONFIG_SHAKE = "config_shake";
	
	public final static String SHARED_CONFIG_GUIDE = "config_guide";
	
	public final static String SHARED_CONFIG_LAUNCHPAD_GUIDE = "config_launchpad_guide";

    /**
     * These keys have no dedicated accessor in this class, so from here they can only be read and
     * written through the generic typed helpers further down.
     */
    public final static String KEY_CONTACT_UPLOAD_STATUS = "key_contact_upload_status";
    /**key，用于保存社区命名空间类型*/
    public final static String KEY_NAMESPACE_COMMUNITY_TYPE = "key_namespace_community_type";

    public final static String KEY_POINT_RULE_URL = "key_point_rule_url";
    public final static String KEY_REPORT_CONFIG_VERSION = "key_report_config_version";

    /**JS 缓存文件版本号*/
    public final static String KEY_JS_CACHE_VERSION = "key_js_cache_version";

	/**用户登录的标示*/
	public static boolean getLoginState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns false when the flag was never written; this class has no dedicated setter for
		// it, but setState with SHARED_IS_LOG_IN writes the same entry.
		return sp.getBoolean(SHARED_IS_LOG_IN, false);
	}
	
	/**获取用户登录的名字*/
	public static String getLoginName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Both a missing entry and this fallback give an empty string, so callers can't tell an
		// unset name from one saved as blank.
		if (sp != null) {
			return sp.getString(SHARED_SIGN_IN_NAME, "");
		}
		return "";
	}
	/**
	 * 
	 * 获取用户的sessionId
	 */
	public static String getSessionId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string when no session id has been stored.
		return sp.getString(SHARED_SESSION_ID, "");
	}
	
	/**
	 * 
	 * 设置sessionId
	 */
	public static void saveSessionId(Context context, String sessionId) {
		SharedPreferences settings = context.getSharedPreferences(
				SHARED_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
    	editor.putString(SHARED_SESSION_ID, sessionId);
    	// commit() writes synchronously on the calling thread, so the value is persisted when this
    	// method returns; every setter in this class follows the same edit, put, commit pattern.
    	editor.commit();
    }
	
	/** 
	* @Description: 保存push语音的开关状态
	*/
	public static void saveNotificationVoice(Context context, boolean status) {
		SharedPreferences settings = context.getSharedPreferences(
				SHARED_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
    	editor.putBoolean(SHARED_NOTIFICATION_VOICE, status);
    	editor.commit();
	}
	
	/** 
	* @Description: 获取push是否为声音
	*/
	public static boolean getNotificationVoice(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Sound defaults to on (true) until a choice has been saved with saveNotificationVoice.
		return sp.getBoolean(SHARED_NOTIFICATION_VOICE, true);
	}
	
	/** 
	* @Description: 保存push震动的开关状态
	*/
	public static void saveNotificationVibration(Context context, boolean status) {
		SharedPreferences settings = context.getSharedPreferences(
				SHARED_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
    	editor.putBoolean(SHARED_NOTIFICATION_VIBRATION, status);
    	editor.commit();
	}
	
	/** 
	* @Description: 获取push开关是否为震动
	*/
	public static boolean getNotificationVibraton(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Vibration also defaults to on (true) until saveNotificationVibration stores a value.
		return sp.getBoolean(SHARED_NOTIFICATION_VIBRATION, true);
	}
		
	/** 
	* @Description: 保存摇一摇的开关状态
	*/
	public static void saveShakeConfig(Context context, boolean status) {
		// A null context makes the save a silent no-op instead of a NullPointerException; only the
		// shake, guide and launchpad helpers carry this guard.
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					SHARED_FILE_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
	    	editor.putBoolean(SHARED_CONFIG_SHAKE, status);
	    	editor.commit();
		}
	}
	
	/** 
	* @Description: 获取摇一摇的开关状态
	*/
	public static boolean getShakeConfig(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
					Context.MODE_PRIVATE);
			return sp.getBoolean(SHARED_CONFIG_SHAKE, false);
		} else {
			// A null context reads as false, the same value as a flag that was never saved.
			return false;
		}
		
	}
	
	/** 
	* @Description: 保存引导页是否已显示过一次
	*/
	public static void saveGuideConfig(Context context, boolean status) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					SHARED_FILE_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
	    	editor.putBoolean(SHARED_CONFIG_GUIDE, status);
	    	editor.commit();
		}
	}
	
	/** 
	* @Description: 获取引导页是否已显示过一次
	*/
	public static boolean getGuideConfig(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
					Context.MODE_PRIVATE);
			// Reads false until saveGuideConfig has stored true.
			return sp.getBoolean(SHARED_CONFIG_GUIDE, false);
		} else {
			return false;
		}
		
	}

    /**
     * 保存启动台应用是否切换过场景
     */
	public static void saveLaunchpadSceneConfig(Context context, boolean switched) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					SHARED_FILE_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
	    	editor.putBoolean(SHARED_CONFIG_LAUNCHPAD_GUIDE, switched);
	    	editor.commit();
		}
	}

    /**
     * 获取启动台应用是否切换过场景
     */
	public static boolean getLaunchpadSceneConfig(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
					Context.MODE_PRIVATE);
			// Stored under SHARED_CONFIG_LAUNCHPAD_GUIDE; false until saveLaunchpadSceneConfig
			// writes true.
			return sp.getBoolean(SHARED_CONFIG_LAUNCHPAD_GUIDE, false);
		} else {
			return false;
		}
		
	}

	/**
	 * Generic boolean writer for any key; getState(context, key) or getBoolean read the value
	 * back.
	 */
	public static void setState(Context context, String key, boolean state) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, state);
		editor.commit();
	}

	/**
	 * Int overload of setState; getState(context, key, defaultValue) and getInt read the same
	 * entry.
	 */
	public static void setState(Context context, String key, int state) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(key, state);
		editor.commit();
	}
	
	/**
	 * The annotation silences the warning for reaching MODE_PRIVATE through the context instance
	 * instead of the Context class; the value is the same.
	 */
	@SuppressWarnings("static-access")
	public static boolean getState(Context context, String key) {
		// Fixed default, so an unset key always reads as false here, unlike getBoolean which takes
		// the default from the caller.
		boolean state = false;
		SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_NAME, context.MODE_PRIVATE);
		return pref.getBoolean(key, state);
	}

	@SuppressWarnings("static-access")
	public static int getState(Context context, String key, int defaultValue) {
		int state = defaultValue;
		SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_NAME, context.MODE_PRIVATE);
		// Gives the same result as getInt called with the same arguments.
		return pref.getInt(key, state);
	}

	/**
	 * defValue is returned only when the key is absent; a key holding a non-int value throws
	 * rather than falling back to it.
	 */
	public static int getInt(Context context,String key,int defValue) {
	    SharedPreferences preferences = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
	    return preferences.getInt(key, defValue);
    }

    public static long getLong(Context context,String key,long defValue) {
	    SharedPreferences preferences = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
	    return preferences.getLong(key, defValue);
    }

	public static float getFloat(Context context,String key,float defValue) {
		SharedPreferences preferences = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getFloat(key, defValue);
	}

	public static void saveFloat(Context context,String key,float value){
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putFloat(key,value);
		editor.commit();
	}

	/**
	 * defValue may be null and is then returned as null for a missing key.
	 */
	public static String getString(Context context,String key,String defValue) {
		SharedPreferences preferences = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}

	/**
	 * Passing null as value makes putString remove the key, so a later getString returns its
	 * default.
	 */
	public static void saveString(Context context,String key,String value){
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key,value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		SharedPreferences preferences = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static final String KEY_AUTO_CONNECT_TO_GPRINTER = "key_auto_connect_to_gprinter";

    /** 获取是否自动连接打印机 */
    public static boolean getAutoConnectToGPrinter(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
                Context.MODE_PRIVATE);
        // Auto-connect defaults to off until saveAutoConnectToGPrinter stores true.
        return sp.getBoolean(KEY_AUTO_CONNECT_TO_GPRINTER, false);
    }

    public static void saveAutoConnectToGPrinter(Context context,boolean is){
        SharedPreferences settings = context.getSharedPreferences(
                SHARED_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(KEY_AUTO_CONNECT_TO_GPRINTER,is);
        editor.commit();
    }

    /**
     * Stored under KEY_JS_CACHE_VERSION; read it back with getString(context,
     * KEY_JS_CACHE_VERSION, defValue).
     */
    public static void saveJsCacheVersion(Context context,String cacheVersion){
        SharedPreferences settings = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(KEY_JS_CACHE_VERSION, cacheVersion);
        editor.commit();
    }

    public static final String KEY_DEVELOPER_SERVER_BASE = "key_developer_server_base";

}
