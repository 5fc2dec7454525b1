/*
 * Serves resources addressed by local id. WebOfflineCache.fromLocalId maps the URL to a file path,
 * and the response streams that file through WebOfflineCache.loadInputStream with a MIME type
 * derived from the URL. When the mapped file is missing, null is returned instead.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.cache.WebOfflineCache;
import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.tools.FileUtils;

import java.io.File;

public class ResourceWRScheme extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy{
	
	public ResourceWRScheme(Activity context, WebResourceResponse response, String url) {
		super(context, response, url);
	}

	@Override
	public WebResourceResponse webResourceIntercept() {

        String target = WebOfflineCache.fromLocalId(context, url);
        if (target != null && !new File(target).exists()) {
            return null;
        } else {
            response = new WebResourceResponse(FileUtils.getMimeType(url), "UTF-8"
                    , WebOfflineCache.loadInputStream(target));

            return response;
        }
    }
	
}
