/*
 * Lets a page register for hardware back presses and then tell the app whether it handled them.
 * onBackPressed stores the page's context under the on_back_pressed_intercept option and turns on
 * back-press interception in the WebView; when the local back-pressed broadcast arrives, every
 * context stored under that option is resolved with an empty object. The page then answers through
 * onBackPressedIntercept, which either swallows the press or passes it to the activity proxy.
 */
package com.taltevo.android.browser.jssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.StaticUtils;

import java.util.Iterator;
import java.util.Map.Entry;

public class DeviceApi extends ApiWrapper {

    private static final String TAG = DeviceApi.class.getSimpleName();

    /** 注册回退事件监听 */
    private static final String OPTION_ON_BACK_PRESSED_INTERCEPT = "on_back_pressed_intercept";

    public DeviceApi(FeatureProxy proxy) {
        super(proxy);
        // 注册广播接收器
        LocalBroadcastManager.getInstance(getContext())
            .registerReceiver(mReceiver,
                    new IntentFilter("com.taltevo.android.kaitai.cshidai.localaction.webview_back_pressed"));

    }

    @Override
    protected void onRecycle() {
        // Pairs with the registration in the constructor; without it the local broadcast manager
        // would keep delivering to this recycled instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onRecycle();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction()
                    .equalsIgnoreCase("com.taltevo.android.kaitai.cshidai.localaction.webview_back_pressed")) {
                ELog.d(TAG, "onReceive, action = " + intent.getAction());

                // Walks all stored option ids, so each context registered under the back-press
                // option receives its own callback.
                Iterator<Entry<Integer, String>> iterator = optionIds.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<Integer, String> entry = iterator.next();
                    if(entry != null && entry.getValue() != null
                            && entry.getValue().equalsIgnoreCase(OPTION_ON_BACK_PRESSED_INTERCEPT)) {
                        JsContext jsContext = getJsContext(entry.getKey());
                        if(jsContext != null) {
                            jsContext.success(new JSONObject());
                        }
                    }
                }
            }
        }
    } ;

    @JsInterface({RunOnType.UI_THREAD})
    public void onBackPressed(JsContext jsContext) {
        ELog.e(TAG, "注册回退事件监听");
        // The context is stored under a generated id with the option tag that the receiver filters
        // on.
        newJsContext(contextIdGenerator(), jsContext, OPTION_ON_BACK_PRESSED_INTERCEPT);
        getWebView().setOnBackPressedInterceptSupport(true);
    }

    @JsInterface({RunOnType.UI_THREAD})
    public void onBackPressedIntercept(JsContext jsContext) {
        try {
            String intercepted = jsContext.getArg().getString("intercepted");
            ELog.e(TAG, "intercepted = " + intercepted);
            // Only the string 1, in any case, counts as handled; a null or other value hands the
            // back press to the activity proxy. If reading intercepted throws, the call fails
            // instead.
            if(intercepted != null && intercepted.equalsIgnoreCase("1")) {
                if(StaticUtils.isDebuggable()) {
                    ToastManager.toast(getActivity(), "Debug: 事件已拦截");
                }
            } else {
                if(getProxy() != null && getProxy().getActivityProxy() != null) {
                    getProxy().getActivityProxy().onBackPressed();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.fail();
        }
    }
}
