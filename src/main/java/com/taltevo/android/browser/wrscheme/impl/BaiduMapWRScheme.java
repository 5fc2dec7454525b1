package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.webkit.WebResourceResponse;

/**
 * baidumap:// resources: the app bundles none of the map's web files, so the web view gets
 * nothing from here.
 */
public class BaiduMapWRScheme extends UnsupportWRScheme {

    public BaiduMapWRScheme(Activity context, WebResourceResponse response, String url) {
        super(context, response, url);
    }
}
