/*
 * Asks the server for a target URL for an app service and loads it in the WebView. It copies
 * appKey, type and uri from the intercepted URL into an AppServiceAccessCommand and sends one
 * request with this object as callback. On success it loads the request's target URL. Errors post
 * ReceivedErrorEvent, and a quit with no connectivity posts NetworkBlockedEvent, as in
 * OauthRedirect.
 */
package com.taltevo.android.browser.oauth.impl;

import android.app.Activity;
import android.webkit.WebView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.browser.oauth.IOauthStrategy;
import com.taltevo.android.browser.oauth.OauthStrategyBase;
import com.taltevo.android.events.webview.NetworkBlockedEvent;
import com.taltevo.android.events.webview.ReceivedErrorEvent;
import com.taltevo.android.rest.user.AppServiceAccessRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.AppServiceAccessCommand;

import org.greenrobot.eventbus.EventBus;

public class OauthServiceRedirect extends OauthStrategyBase implements IOauthStrategy, RestCallback {

    public OauthServiceRedirect(Activity activity, WebView webView, String url) {
        super(activity, webView, url);
    }

    @Override
    public boolean oauthStrategy() {
        redirectService();
        // Returns true at once; the WebView load happens later in onRestComplete.
        return true;
    }


    private void redirectService() {
        String appKey = uri.getQueryParameter("appKey");
        String type = uri.getQueryParameter("type");
        // The nested "uri" parameter is passed on as given, and absent parameters become null.
        String urlString = uri.getQueryParameter("uri");

        AppServiceAccessCommand accessCommand = new AppServiceAccessCommand();
        accessCommand.setAppKey(appKey);
        accessCommand.setType(type);
        accessCommand.setUri(urlString);

        AppServiceAccessRequest accessRequest = new AppServiceAccessRequest(context, accessCommand);
        accessRequest.setRestCallback(this);
        RestRequestManager.addRequest(accessRequest.call(), OauthServiceRedirect.class.getSimpleName());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The target URL is read from the request object, not from response; with only one request
        // type, no id check is needed.
        String targetUrl =((AppServiceAccessRequest) request).getTargetUrl();
        webView.loadUrl(targetUrl);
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
                // Connectivity is refreshed first, so a QUIT while offline posts
                // NetworkBlockedEvent; other states are ignored.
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
