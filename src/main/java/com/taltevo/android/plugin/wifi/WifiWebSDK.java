package com.taltevo.android.plugin.wifi;

import android.content.Context;

import cn.eshore.wifisdk.WifiSDKResultListener;

/**
 * Web-portal Wi-Fi login of other app builds; this build has no web portal, so each call answers
 * that it failed.
 */
public class WifiWebSDK {

    public WifiWebSDK(Context context) {
    }

    public void login(WifiSDKResultListener listener) {
        listener.onResult(false, "{}");
    }

    public void logout(WifiSDKResultListener listener) {
        listener.onResult(false, null);
    }
}
