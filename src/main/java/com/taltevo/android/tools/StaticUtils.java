/*
 * Holds process-wide device, build and server settings in static fields. init fills these once
 * from the build type, a system property, Wi-Fi info, manifest meta-data, display metrics and
 * shared preferences, and the getters then read them unchecked. init must run before getUrl,
 * setSessionId or dpToPixel, because they read the serverBase, sessionId or density that init
 * sets. The server base comes from the build type through getDefaultServerBase, and debug builds
 * can override it with a saved preference that setServerBase writes. Device identifiers and a
 * user-agent string are built from Build fields and the IMEI.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.CacheUtil;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.common.ActivityListStyleFlag;
import com.taltevo.rest.user.SystemInfoResponse;
import com.taltevo.rest.version.VersionDTO;

import java.lang.reflect.Method;

public final class StaticUtils {
	private static final String TAG = StaticUtils.class.getSimpleName();
	private static int displayWidth;
	private static int displayHeight;

	private static boolean isDebuggable = false;
	private static String serailID;
	private static String macAddress;
	private static String imei;
	private static String imsi;
	private static String serverBase;
	private static int trackPid;
	private static String appIdWechat;
	private static String channel;
	private static String sessionId;
	private static float sPixelDensity;

	public static byte authPopupConfig;

	public static void init(Context context) {
		// An exception anywhere in this block, such as from reflection or absent meta-data, skips
		// its remaining steps and leaves those fields unset. The display, server and logging setup
		// below still runs.
		try {
			String mode = BuildConfig.BUILD_TYPE;
			if(mode != null && mode.equalsIgnoreCase("debug")) {
				isDebuggable = true;
			}

			// SystemProperties is reached by reflection, and get(key, default) yields "unknown"
			// when ro.serialno is unset.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			serailID = (String) (get.invoke(c, "ro.serialno", "unknown"));
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt gives 0 for a missing key, but a missing metaData bundle throws here
			// and drops into the catch.
			trackPid = appInfo.metaData.getInt("TALTEVO_PID");
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
			appIdWechat = appInfo.metaData.getString("APP_ID_WECHAT");
			getIMEI();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The density feeds dpToPixel; width and height are the default display's pixel size at
		// the moment init runs.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		sPixelDensity = metrics.density;
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;

		// Must follow the isDebuggable check: only debug builds read the saved developer override,
		// falling back to the build-type default when none is stored.
		serverBase = getDefaultServerBase();
		if(isDebuggable) {
			serverBase = SharedPreferenceManager.getString(context, "key_developer_server_base", serverBase);
		}



		// Normalised to "" so that setSessionId can call equals on the current value.
		sessionId = SharedPreferenceManager.getSessionId(context);
		if (null == sessionId) {
			sessionId = "";
		}


		// Debug builds turn on general, network and debug-info logging and writing logs to
		// storage. Push-server and web-socket logging stay off in both branches.
		if(isDebuggable()) {
            ELog.setLoggable(true);
            
			ELog.setNetworkLoggable(true);
			ELog.setDebugInfoLoggable(true);
			ELog.setPushServerLoggable(false);
			ELog.setWebSocketLoggable(false);
			
            ELog.setWriteLogToSDCard(true);
            VolleyTrigger.setCheckoutLogToSDCard(true);
		} else {
			ELog.setLoggable(false);
			
			ELog.setNetworkLoggable(false);
			ELog.setDebugInfoLoggable(false);
			ELog.setPushServerLoggable(false);
			ELog.setWebSocketLoggable(false);
			
			ELog.setWriteLogToSDCard(false);
			VolleyTrigger.setCheckoutLogToSDCard(false);
		}
	}

	/**
	 * Chooses by build type, ignoring case: debug gives testServer, beta gives betaServer, release
	 * gives a fixed address, and any other type keeps server from the build configs.
	 */
	public static String getDefaultServerBase() {
		String default_server_base = TaltevoApp.getBuildConfigs().server;
		if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
			default_server_base = TaltevoApp.getBuildConfigs().testServer;
		} else if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("beta")) {
			default_server_base = TaltevoApp.getBuildConfigs().betaServer;
		} else if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")) {
			default_server_base = "https://core.app.example";
		}
		return default_server_base;
	}

	/**
	 * Same build-type selection as getDefaultServerBase, applied to the pay fields.
	 */
	public static String getPayServerBase(){
		String default_pay_base = TaltevoApp.getBuildConfigs().zlPay;
		if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
			default_pay_base = TaltevoApp.getBuildConfigs().zlPayTest;
		} else if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("beta")) {
			default_pay_base = TaltevoApp.getBuildConfigs().zlPayBeta;
		} else if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")) {
			default_pay_base = "https://pay.app.example/EDS_PAY";
		}
		return default_pay_base;
	}

	public static boolean isDebuggable() {
		return isDebuggable;
	}

	public static String getVersionName() {
		return BuildConfig.VERSION_NAME;
	}

	public static String getPackageName() {
		return BuildConfig.APPLICATION_ID;
	}


	public static int getVersionCode() {
		return BuildConfig.VERSION_CODE;
	}

	/**
	 * Joined from the three hardcoded parts, so it yields "5.5.0" whatever VERSION_NAME holds.
	 */
	public static String getVersion() {
		return getMajor() + "." + getMinor() + "." + getRevision();
	}

	public static String getChannel() {
		return channel;
	}

	/**
	 * Caches the id from TelephonyManager. A lookup that throws, for example when permission is
	 * denied, is logged and leaves the cache unset, so a later call asks again. A null result
	 * becomes "", so this never returns null.
	 */
	public static String getIMEI() {
		if (Utils.isNullString(imei)) {
			try {
				TelephonyManager mngr = (TelephonyManager) TaltevoApp.getContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
				imei = mngr.getDeviceId();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if (null == imei) {
			imei = "";
		}
		return imei;
	}

	/**
	 * Same caching and null-to-empty rule as getIMEI, applied to the subscriber id.
	 */
	public static String getImsi() {
		if (Utils.isNullString(imsi)) {
			try {
				TelephonyManager mngr = (TelephonyManager) TaltevoApp.getContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
				imsi = mngr.getSubscriberId();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if (null == imsi) {
			imsi = "";
		}
		return imsi;
	}


	public static String getSerailID() {
		return serailID;
	}

	public static String getMacAddress() {
		return macAddress;
	}


	public static int getMajor() {
		return Integer.parseInt("5");
	}


	public static int getRevision() {
		return Integer.parseInt("0");
	}

	public static int getMinor() {
		return Integer.parseInt("5");
	}


	/**
	 * Rounds density times dp to the nearest pixel: density 1.5 and dp 3 give 4.5, which rounds to
	 * 5. Before init the density is 0, so every result is 0.
	 */
	public static int dpToPixel(int dp) {
		return Math.round(sPixelDensity * dp);
	}

	public static String getServerBase() {
		return serverBase;
	}
	
	/**
	 * Joins serverBase and interfaceName with exactly one slash: base "b" with "n" gives "b/n",
	 * and base "b/" with "/n" also gives "b/n" because the name's leading slash is dropped. Needs
	 * init to have set serverBase.
	 */
	public static String getUrl(String interfaceName) {
		StringBuffer sb = new StringBuffer(serverBase);
		if (!serverBase.endsWith("/")) {
			sb.append("/");
		}
		if (interfaceName.startsWith("/")) {
			sb.append(interfaceName.substring(1));
		} else {
			sb.append(interfaceName);
		}
		return sb.toString();
	}

	/**
	 * Persists the base only when it differs from the current one, but always reinitialises
	 * Preferences with it. A null argument throws on equals.
	 */
	public static void setServerBase(String serverBase) {
		if(!serverBase.equals(StaticUtils.serverBase)) {
			SharedPreferenceManager.saveString(TaltevoApp.getContext(), "key_developer_server_base", serverBase);
		}
		StaticUtils.serverBase = serverBase;

		Preferences.initialize(TaltevoApp.getContext(), serverBase, TaltevoApp.getBuildConfigs().prefix, CacheUtil.generateCacheDir(TaltevoApp.getContext()));
	}

	public static int getTrackPid() {
		return trackPid;
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}
	
	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static String getAppIdWechat() {
		return appIdWechat;
	}

	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * A null id is stored as "". Preferences are written only when the value changes, which relies
	 * on init having made the current value non-null.
	 */
	public static void setSessionId(String sessionId) {
		if (null == sessionId) {
			sessionId = "";
		}
		if (!StaticUtils.sessionId.equals(sessionId)) {
			StaticUtils.sessionId = sessionId;
			SharedPreferenceManager.saveSessionId(TaltevoApp.getContext(), sessionId);
		}
	}

	/**
	 * 获取设备唯一标识
	 * @param context
	 * @return
     */
	public static String getDeviceID(Context context) {
		// Namespace 0 gives up to the last 128 characters of the raw id. Any other namespace gives
		// "ns:<namespace>:" followed by up to the last 110, e.g. namespace 2 gives "ns:2:" then
		// the tail.
		String deviceID = "";
		int namespaceId = BuildConfig.NAMESPACE;


		if (namespaceId == 0){
			deviceID = compatDeviceID(context);

		}else{
			deviceID = "ns:"+namespaceId+":"+genarateDeviceId(context);
		}
		return deviceID;

	}

	/**
	 * deviceId 最多只取末尾128个字符
	 */
	private static String compatDeviceID(Context context){
		// Keeps the tail: a 150-character raw id gives len = 22 and substring(22, 150), the last
		// 128 characters. Anything of 128 or fewer is returned whole.
		StringBuffer stringBuffer = originalDeviceId(context);
		int length = stringBuffer.toString().length();
		int len = 0;
//		所有串联在一起后总大小不超过128字节
		if (length>128)  len= length -128;

		String substring = stringBuffer.toString().substring(len,length);
		return substring;
	}

	/**
	 * deviceID 拼装方法,多命名空间版本号用来形成设备的唯一标识
     */
	private static String genarateDeviceId(Context context) {
		StringBuffer stringBuffer = originalDeviceId(context);
		int length = stringBuffer.toString().length();
		int len = 0;
		// A 130-character raw id gives len = 20, keeping the last 110 characters.
		int refLen = 110;
//		最多保留末尾110个字符
		if (length> refLen)  len= length -refLen;

		String substring = stringBuffer.toString().substring(len,length);
		return substring;
	}

	private static StringBuffer originalDeviceId(Context context) {
		// Labelled fields are joined with commas in a fixed order, ending with the value getIMEI
		// returns, so the result depends on whether that lookup succeeded.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("manufacturer:");
		stringBuffer.append(Build.MANUFACTURER);
		stringBuffer.append(",brand:");
		stringBuffer.append(Build.BRAND);
		stringBuffer.append(",model:");
		stringBuffer.append(Build.MODEL);
		stringBuffer.append(",serial:");
		stringBuffer.append(Build.SERIAL);
		try {
			stringBuffer.append(",deviceId:");
			stringBuffer.append(StaticUtils.getIMEI());
		}catch (SecurityException e){

		}
		return stringBuffer;
	}

	/**
	 * Compares major, then minor, then revision against the hardcoded 5.5.0, and is true only for
	 * a strictly newer version. 5.6.0 or 6.0.0 give true; 5.5.0 or 4.9.9 give false; null gives
	 * false.
	 */
	public static boolean hasUpgradle(VersionDTO version) {
		boolean ret = false;
		if(version != null) {
			if(version.getMajor() > getMajor()) {
				ret = true;
			} else if(version.getMajor() == getMajor()) {
				if(version.getMinor() > getMinor()) {
					ret = true;
				} else if(version.getMinor() == getMinor() && version.getRevision() > getRevision()) {
					ret = true;
				}
			}
		}
		return ret;
	}
	

	public static String getUserAgent(){			
//		"TaltevoApp/1.0.0 ns/2 3G/<imei>"
		NetHelper netHelper = new NetHelper(TaltevoApp.getContext());
		// Trims the version, network type and IMEI parts, but not REALM.
		StringBuilder sb = new StringBuilder(BuildConfig.REALM);
		sb.append("/").append(StaticUtils.getVersion().trim()).append(" ")
				.append("ns/").append(BuildConfig.NAMESPACE).append(" ")
				.append(netHelper.getCurrentNetworkType().trim()).append("/")
				.append(StaticUtils.getIMEI().trim());
		return sb.toString();
	}

	/**
	 * Starts at the ZUOLIN_COMMON code, and the setter ignores null, so this field always holds a
	 * code.
	 */
	private static byte activityDefaultListStyle = ActivityListStyleFlag.ZUOLIN_COMMON.getCode();

	public static byte getActivityDefaultListStyle() {
		return activityDefaultListStyle;
	}

	public static void setActivityDefaultListStyle(Byte defaultListStyle) {
		if(defaultListStyle != null) {
			activityDefaultListStyle = defaultListStyle;
		}
	}

	/**
	 * Reads the cached system info from local preferences. 0 means no info or no payment platform
	 * is stored.
	 */
	public static long currentPaymentPlatform() {
		SystemInfoResponse systemInfoResponse = LocalPreferences.getUserSystemInfo(TaltevoApp.getContext());
		if (null != systemInfoResponse && null != systemInfoResponse.getPaymentPlatform()) {
			return systemInfoResponse.getPaymentPlatform().longValue();
		}
		return 0l;
	}
}
