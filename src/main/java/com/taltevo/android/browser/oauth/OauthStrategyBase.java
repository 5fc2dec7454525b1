package com.taltevo.android.browser.oauth;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * A way of handling one kind of authorization URL met in a page.
 */
public abstract class OauthStrategyBase implements IOauthStrategy {

    protected Activity context;
    protected WebView webView;
    protected Uri uri;

    public OauthStrategyBase(Activity activity, WebView webView, String url) {
        this.context = activity;
        this.webView = webView;
        this.uri = Uri.parse(url);
    }
}
