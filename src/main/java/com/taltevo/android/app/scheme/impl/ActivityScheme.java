/*
 * Handles activity links by turning a detail path into an internal router link for that activity.
 */
package com.taltevo.android.app.scheme.impl;

import android.app.Activity;

import com.taltevo.android.app.scheme.ISchemeStrategy;
import com.taltevo.android.app.scheme.SchemeStrategyBase;
import com.taltevo.android.router.Router;

public class ActivityScheme extends SchemeStrategyBase implements
        ISchemeStrategy {
    /**
     * 活动ID
     */
    private String activityId;

    public ActivityScheme(Activity context, String data) {
        super(context, data);
    }

    @Override
    public boolean schemeStrategy() {
        if (host != null && host.equals("activity") && params != null
                && params.size() > 1 && params.get(0).equals("detail")) {

            activityId = params.get(1);
            Router.open(context, "zl://activity/d?activityId=" + activityId);
            return true;
        }
        return false;
    }

}
