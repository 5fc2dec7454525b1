/*
 * Strategy for a scheme the app does not serve: it never intercepts, so handle() returns the
 * response given at construction.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;

/**
 * Any other resource: the web view loads it itself.
 */
public class UnsupportWRScheme extends WebResourceSchemeStrategyBase {

    public UnsupportWRScheme(Activity context, WebResourceResponse response, String url) {
        super(context, response, url);
    }

    @Override
    public WebResourceResponse webResourceIntercept() {
        // Null tells handle() to keep the earlier response.
        return null;
    }
}
