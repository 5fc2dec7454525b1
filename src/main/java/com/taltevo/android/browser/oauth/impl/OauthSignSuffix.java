/*
 * Handles URLs ending in the sign-suffix marker. It fetches business signature parameters from the
 * server, then reloads the same URL with the marker stripped and those parameters appended through
 * OauthHelper.sign. Errors and a quit while offline are posted on EventBus.
 */
package com.taltevo.android.browser.oauth.impl;

import android.app.Activity;
import android.webkit.WebView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.browser.oauth.IOauthStrategy;
import com.taltevo.android.browser.oauth.OauthHelper;
import com.taltevo.android.browser.oauth.OauthStrategyBase;
import com.taltevo.android.events.webview.NetworkBlockedEvent;
import com.taltevo.android.events.webview.ReceivedErrorEvent;
import com.taltevo.android.rest.user.GetBizSignatureRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;

import org.greenrobot.eventbus.EventBus;

public class OauthSignSuffix extends OauthStrategyBase implements IOauthStrategy, RestCallback {

    public OauthSignSuffix(Activity activity, WebView webView, String url) {
        super(activity, webView, url);
    }

    @Override
    public boolean oauthStrategy() {
        // Returns true at once; the signed reload happens in onRestComplete.
        getSignature();
        return true;
    }

    private void getSignature() {
        // The request carries only the context; nothing from the intercepted URL is sent.
        GetBizSignatureRequest signatureRequest = new GetBizSignatureRequest(context);
        signatureRequest.setRestCallback(this);
        RestRequestManager.addRequest(signatureRequest.call(), OauthSignSuffix.class.getSimpleName());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        String url = uri.toString();
        // sign assumes the URL still ends with the marker fragment; otherwise it trims real
        // characters.
        url = OauthHelper.sign(url, ((GetBizSignatureRequest) request).getQueryParameters());
        webView.loadUrl(url);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        EventBus.getDefault().post(new ReceivedErrorEvent(webView, uri.toString(), errorDescription));
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        switch (restState) {
            case QUIT:
                // Connectivity is refreshed before the check, so only a QUIT while offline posts
                // NetworkBlockedEvent.
                TaltevoApp.getNetHelper().updateState();
                if(!TaltevoApp.getNetHelper().isConnected()) {
                    EventBus.getDefault().post(new NetworkBlockedEvent(webView));
                }
                break;

            default:
                break;
        }
    }
}
