package com.taltevo.android.browser;

import android.content.Context;
import android.content.Intent;

/**
 * A group of functions a page calls through the JS bridge (its @JsInterface methods). One instance
 * lives per page, made on its first call and recycled with the page.
 */
public abstract class Feature {

    private final FeatureProxy proxy;

    public Feature(FeatureProxy proxy) {
        this.proxy = proxy;
    }

    public FeatureProxy getProxy() {
        return proxy;
    }

    public MyWebView getWebView() {
        return proxy.getWebView();
    }

    public Context getContext() {
        return proxy.getContext();
    }

    /** True while the page is shown by a screen. */
    protected boolean valid() {
        return proxy.getActivityProxy() != null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onRecycle() {
    }
}
