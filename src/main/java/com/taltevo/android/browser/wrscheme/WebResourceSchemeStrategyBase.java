package com.taltevo.android.browser.wrscheme;

import android.app.Activity;
import android.webkit.WebResourceResponse;

/**
 * Serves a page resource of one scheme from local files; handle() keeps the earlier response when
 * the scheme has nothing.
 */
public abstract class WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy {

    protected Activity context;
    protected WebResourceResponse response;
    protected String url;

    public WebResourceSchemeStrategyBase(Activity context, WebResourceResponse response, String url) {
        this.context = context;
        this.response = response;
        this.url = url;
    }

    public WebResourceResponse handle() {
        WebResourceResponse intercepted = webResourceIntercept();
        return intercepted != null ? intercepted : response;
    }
}
