/*
 * Bridges page calls to a scanner wrapped by ScannerInerface and delivers scan results back to the
 * page. execute maps a method name from the arguments onto one scanner call, reading any parameter
 * from the same arguments, while listener stores the context that later receives results. A
 * receiver registered on the Context in the constructor for the SCANRESULT broadcast packages each
 * result as JSON and resolves the stored listener context with it; onRecycle unregisters it.
 */
package com.taltevo.android.browser.jssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.idata.ScannerInerface;

/**
 *
 * 说明： 扫描头相关API
 *
 */


public class IDataApi extends ApiWrapper {

    private static final String TAG = "IDataApi";

    /**
     * Method names accepted by execute, compared case-insensitively, so scan_start and SCAN_START
     * select the same call.
     */
    private static final String SCAN_START = "scan_start";
    private static final String SCAN_STOP = "scan_stop";
    private static final String OPEN = "open";
    private static final String CLOSE = "close";
    private static final String SHOW_UI = "ShowUI";
    private static final String LOCK_SCAN_KEY = "lockScanKey";
    private static final String UNLOCK_SCAN_KEY = "unlockScanKey";

    /**
     * Configuration names; each is forwarded with a single argument read from mode, enable or
     * value.
     */
    private static final String SET_CHAR_SET_MODE = "setCharSetMode";
    private static final String SET_OUTPUT_MODE = "setOutputMode";
    private static final String LIGHT_SET = "lightSet";
    private static final String TIME_OUT_SET = "timeOutSet";
    private static final String SET_ERROR_BROAD_CAST = "SetErrorBroadCast";
    private static final String ENABLE_POWER = "enablePower";
    private static final String INTERVAL_SET = "intervalSet";

    /**
     * Feedback switches; each takes a boolean from the enable key.
     */
    private static final String ENABLE_PLAY_BEEP = "enablePlayBeep";
    private static final String ENABLE_FAILURE_PLAY_BEEP = "enableFailurePlayBeep";
    private static final String ENABLE_PLAY_VIBRATE = "enablePlayVibrate";

    private static final String ENABLE_SHOW_NOTICE_ICON = "enablShowNoticeIcon";
    private static final String ENABLE_SHOW_APP_ICON = "enablShowAPPIcon";


    /**
     * RESULT_SCAN takes no argument; SCAN_KEY_SET takes both keycode and value.
     */
    private static final String RESULT_SCAN = "resultScan";
    private static final String SCAN_KEY_SET = "scanKeySet";

    /**
     * CONTINCE_SCAN reads enable, the two trim names read num, ENABLE_ADD_KEY_VALUE reads an
     * integer value, and the rest read text.
     */
    private static final String CONTINCE_SCAN = "continceScan";
    private static final String FILTER_CHARACTER = "filterCharacter";
    private static final String ENABLE_ADD_KEY_VALUE = "enableAddKeyValue";
    private static final String ADD_PREFIX = "addPrefix";
    private static final String ADD_SUFFIX = "addSuffix";
    private static final String INTERCEPT_TRIM_LEFT = "interceptTrimleft";
    private static final String INTERCEPT_TRIM_RIGHT = "interceptTrimright";


    /**
     * Obtained once in the constructor and used by every execute call.
     */
    private ScannerInerface si;

    /**
     * Set by listener and null until it is first called; each later call replaces it.
     */
    private JsContext jsContext;

    public IDataApi(FeatureProxy proxy) {
        super(proxy);
        si = ScannerInerface.getInstance(getContext());
        IntentFilter filter = new IntentFilter("android.intent.action.SCANRESULT");
        // Registered on the plain Context rather than a local broadcast manager, so it receives
        // SCANRESULT broadcasts sent by other apps.
        getContext().registerReceiver(mIDataBroadcastReceiver, filter);
    }

    @Override
    protected void onRecycle() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onRecycle running once per instance.
        getContext().unregisterReceiver(mIDataBroadcastReceiver);
        super.onRecycle();
    }

    @JsInterface({RunOnType.UI_THREAD})
    public void execute(JsContext jsContext) {
        JSONObject args = jsContext.getArg();
        String method = args.optString("method");
        // When Utils.isNullString rejects the method name, nothing is called or logged.
        if(!Utils.isNullString(method)) {


            // Names are tested in order and only the first match runs; a name that matches none
            // still reaches the log after the chain.
            if(SHOW_UI.equalsIgnoreCase(method)) {
                si.ShowUI();

            } else if(OPEN.equalsIgnoreCase(method)) {
                si.open();

            } else if(CLOSE.equalsIgnoreCase(method)) {
                si.close();

            } else if(SCAN_START.equalsIgnoreCase(method)) {
                si.scan_start();

            } else if(SCAN_STOP.equalsIgnoreCase(method)) {
                si.scan_stop();

            } else if(LOCK_SCAN_KEY.equalsIgnoreCase(method)) {
                si.lockScanKey();

            } else if(UNLOCK_SCAN_KEY.equalsIgnoreCase(method)) {
                si.unlockScanKey();

            } else if(SET_CHAR_SET_MODE.equalsIgnoreCase(method)) {
                // Integer arguments are read with optInt, so a missing key falls back to that
                // getter's default; the value is read a second time only for the log.
                si.setCharSetMode(args.optInt("mode"));
                ELog.d(2, TAG, "mode : " + args.optInt("mode"));

            } else if(SET_OUTPUT_MODE.equalsIgnoreCase(method)) {
                si.setOutputMode(args.optInt("mode"));
                ELog.d(2, TAG, "mode : " + args.optInt("mode"));

            } else if(ENABLE_PLAY_BEEP.equalsIgnoreCase(method)) {
                // Boolean switches read enable with optBoolean; a call without enable passes that
                // getter's default.
                si.enablePlayBeep(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(ENABLE_FAILURE_PLAY_BEEP.equalsIgnoreCase(method)) {
                si.enableFailurePlayBeep(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(ENABLE_PLAY_VIBRATE.equalsIgnoreCase(method)) {
                si.enablePlayVibrate(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(ENABLE_POWER.equalsIgnoreCase(method)) {
                si.enablePower(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(ENABLE_ADD_KEY_VALUE.equalsIgnoreCase(method)) {
                // Although named as a switch, this branch reads an integer from value, not a
                // boolean.
                si.enableAddKeyValue(args.optInt("value"));
                ELog.d(2, TAG, "value : " + args.optInt("value"));

            } else if(ENABLE_SHOW_NOTICE_ICON.equalsIgnoreCase(method)) {
                si.enablShowNoticeIcon(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(ENABLE_SHOW_APP_ICON.equalsIgnoreCase(method)) {
                si.enablShowAPPIcon(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(ADD_PREFIX.equalsIgnoreCase(method)) {
                // Text arguments come from the text key through optString and are passed on as
                // given.
                si.addPrefix(args.optString("text"));
                ELog.d(2, TAG, "text : " + args.optString("text"));

            } else if(ADD_SUFFIX.equalsIgnoreCase(method)) {
                si.addSuffix(args.optString("text"));
                ELog.d(2, TAG, "text : " + args.optString("text"));

            } else if(INTERCEPT_TRIM_LEFT.equalsIgnoreCase(method)) {
                // Both trim branches read their count from num.
                si.interceptTrimleft(args.optInt("num"));
                ELog.d(2, TAG, "num : " + args.optInt("num"));

            } else if(INTERCEPT_TRIM_RIGHT.equalsIgnoreCase(method)) {
                si.interceptTrimright(args.optInt("num"));
                ELog.d(2, TAG, "num : " + args.optInt("num"));

            } else if(LIGHT_SET.equalsIgnoreCase(method)) {
                si.lightSet(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(TIME_OUT_SET.equalsIgnoreCase(method)) {
                si.timeOutSet(args.optInt("value"));
                ELog.d(2, TAG, "value : " + args.optInt("value"));

            } else if(FILTER_CHARACTER.equalsIgnoreCase(method)) {
                si.filterCharacter(args.optString("text"));
                ELog.d(2, TAG, "text : " + args.optString("text"));

            } else if(CONTINCE_SCAN.equalsIgnoreCase(method)) {
                si.continceScan(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(INTERVAL_SET.equalsIgnoreCase(method)) {
                si.intervalSet(args.optInt("value"));
                ELog.d(2, TAG, "value : " + args.optInt("value"));

            } else if(SET_ERROR_BROAD_CAST.equalsIgnoreCase(method)) {
                si.SetErrorBroadCast(args.optBoolean("enable"));
                ELog.d(2, TAG, "enable : " + args.optBoolean("enable"));

            } else if(RESULT_SCAN.equalsIgnoreCase(method)) {
                si.resultScan();

            } else if(SCAN_KEY_SET.equalsIgnoreCase(method)) {
                // The only two-argument call: the key code and its value come from keycode and
                // value.
                si.scanKeySet(args.optInt("keycode"), args.optInt("value"));
                ELog.d(2, TAG, "keycode : " + args.optInt("keycode"));
                ELog.d(2, TAG, "value : " + args.optInt("value"));

            }

            // Logs the requested name after dispatch, including names that matched no branch.
            ELog.d(2, TAG, method);
        }
    }

    @JsInterface({RunOnType.UI_THREAD})
    public void listener(JsContext jsContext) {
        // Only the latest listener receives results; an earlier context is replaced without being
        // notified.
        this.jsContext = jsContext;
    }

    private BroadcastReceiver mIDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing length or decodetime extras default to 0, and getStringExtra yields null
            // when value is absent.
            String scanResult = intent.getStringExtra("value");
            int scanLength = intent.getIntExtra("length", 0);
            int scanDecodetime = intent.getIntExtra("decodetime", 0);

            ELog.d(2, TAG, "intent : " + intent.getExtras());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", scanResult);
            jsonObject.put("length", scanLength);
            jsonObject.put("decodetime", scanDecodetime);
            // The JSON is built and logged even when no listener is stored; in that case the
            // result is not delivered to any page.
            if(jsContext != null) {
                jsContext.success(jsonObject, false);
            }
            ELog.d(2, TAG, "JsContext : " + jsContext + "; " + "jsonObject : " + jsonObject);

        }
    };
}
