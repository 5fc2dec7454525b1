/*
 * Defines a fixed set of string constants that name local actions, such as QR code handling,
 * version checking, data and group member syncing, sharing, webview menu and back events, activity
 * check-in, sign-up cancellation and statistics. Every value is the same dotted prefix plus a
 * lowercase suffix, so the constants differ only after that prefix.
 */
package com.taltevo.android.app.actions;

/**
 * Holds no state or behavior; its members are compile-time string constants, so Java inlines the
 * literal into code that refers to them, and changing a value means rebuilding every user of it.
 */
public class EHAction {
	public static final String EH_LOCAL_ACTION_QRCODE_SERVICE = "com.taltevo.android.kaitai.cshidai.localaction.qrcode_service";
	public static final String EH_LOCAL_ACTION_VERSION_CHECKER = "com.taltevo.android.kaitai.cshidai.localaction.version_checker";
	public static final String EH_LOCAL_ACTION_BIZ_PRE_PROCESS = "com.taltevo.android.kaitai.cshidai.localaction.biz_preprocess";
	public static final String EH_LOCAL_ACTION_DATA_SYNC = "com.taltevo.android.kaitai.cshidai.localaction.data_sync";
	public static final String EH_LOCAL_ACTION_GET_USER_SYSTEM_INFO = "com.taltevo.android.kaitai.cshidai.localaction.get_user_system_info";
	public static final String EH_LOCAL_ACTION_OFFLINE_APPS_UPGRADE = "com.taltevo.android.kaitai.cshidai.localaction.offline_apps_upgrade";
	public static final String EH_LOCAL_ACTION_WX_SHARE = "com.taltevo.android.kaitai.cshidai.localaction.wx_share";
	/**
	 * The value is the share action's value with a _callback suffix, so an exact string comparison
	 * always tells the two keys apart.
	 */
	public static final String EH_LOCAL_ACTION_WX_SHARE_CALLBACK = "com.taltevo.android.kaitai.cshidai.localaction.wx_share_callback";
	public static final String EH_LOCAL_ACTION_JOIN_GROUP_BY_QRCODE = "com.taltevo.android.kaitai.cshidai.localaction.join_group_by_qrcode";
	public static final String EH_LOCAL_ACTION_CHECK_BARCODE_SERVICE = "com.taltevo.android.kaitai.cshidai.localaction.check_barcode_service";
	public static final String EH_LOCAL_ACTION_WEBVIEW_MENU_CLICK = "com.taltevo.android.kaitai.cshidai.localaction.webview_menu_click";
	public static final String EH_LOCAL_ACTION_CHECK_IN_ACTIVITY = "com.taltevo.android.kaitai.cshidai.localaction.check_in_activity";
	public static final String EH_LOCAL_ACTION_SYNC_GROUP_MEMBERS = "com.taltevo.android.kaitai.cshidai.localaction.sync_group_members";
	public static final String EH_LOCAL_ACTION_WEBVIEW_BACK_PRESSED = "com.taltevo.android.kaitai.cshidai.localaction.webview_back_pressed";
	public static final String EH_LOCAL_ACTION_SHARE_NOTIFY = "com.taltevo.android.kaitai.cshidai.localaction.share_notify";
	public static final String EH_LOCAL_ACTION_CANCEL_SIGN_UP_ACTIVITY = "com.taltevo.android.kaitai.cshidai.localaction.cancel_sign_up_activity";
	public static final String EH_LOCAL_ACTION_SYNC_ACTIVITY = "com.taltevo.android.kaitai.cshidai.localaction.sync_activity";
	public static final String EH_LOCAL_ACTION_STATISTICS = "com.taltevo.android.kaitai.cshidai.localaction.statistics";

}
