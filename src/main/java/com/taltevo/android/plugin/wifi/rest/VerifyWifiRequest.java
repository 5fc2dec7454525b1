package com.taltevo.android.plugin.wifi.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.wifi.VerifyWifiCommand;
import com.taltevo.rest.wifi.VerifyWifiRestResponse;

/**
 * Whether the connected SSID is one of the owner's Wi-Fi networks.
 */
public class VerifyWifiRequest extends RestRequestBase {

    public VerifyWifiRequest(Context context, VerifyWifiCommand cmd) {
        super(context, cmd);
        setApi("/wifi/verifyWifi");
        setResponseClazz(VerifyWifiRestResponse.class);
    }
}
