/*
 * Forwards message links whose first path parameter is "open-session" to the router.
 */
package com.taltevo.android.app.scheme.impl;

import android.app.Activity;

import com.taltevo.android.app.scheme.ISchemeStrategy;
import com.taltevo.android.app.scheme.SchemeStrategyBase;
import com.taltevo.android.router.Router;

/**
 * 根据不同的格式来分别处理各种url
 */
public class MessageScheme extends SchemeStrategyBase implements
        ISchemeStrategy {


    public MessageScheme(Activity context, String data) {
        super(context, data);
    }

    @Override
    public boolean schemeStrategy() {
        // Needs host "message" and at least one parameter; the router receives the whole original
        // data string, and other links return false.
        if (host != null && host.equals("message") && params != null
                && params.size() >= 1 && params.get(0).equals("open-session")) {
            Router.open(context, data);
            return true;
        }
        return false;
    }

}
