/*
 * Opens the URL embedded in a browser link either inside the app or in an outside viewer, chosen
 * by the link's first path parameter.
 */
package com.taltevo.android.app.scheme.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltevo.android.app.scheme.ISchemeStrategy;
import com.taltevo.android.app.scheme.Scheme;
import com.taltevo.android.app.scheme.SchemeStrategyBase;
import com.taltevo.android.browser.oauth.UrlHandler;

/**
 * 根据不同的格式来分别处理各种url
 */
public class BrowserScheme extends SchemeStrategyBase implements
        ISchemeStrategy {

    private String url;

    public BrowserScheme(Activity context, String data) {
        super(context, data);
    }

    @Override
    public boolean schemeStrategy() {
        if ( params != null && params.size() > 1) {
            url =data.substring(Scheme.ZL_BROWSER.getScheme().length() + "/x/".length(), data.length());

            if(params.get(0).equals("i")){
                UrlHandler.redirect(context, url);
                return true;
            }else if(params.get(0).equals("e")){
                // Mode "e" hands the URL to any app that can view it.
                Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
