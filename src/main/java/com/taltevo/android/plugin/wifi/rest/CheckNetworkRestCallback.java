package com.taltevo.android.plugin.wifi.rest;

/**
 * The answer of a network check.
 */
public interface CheckNetworkRestCallback {
    void onCheckNetworkComplete(CheckNetworkRequest request, CheckNetworkRestResponse response);

    void onCheckNetworkFailed(CheckNetworkRequest request, String errDesc);
}
