package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;

import java.util.ArrayList;

/**
 * Opened through the router URL that Action2Router builds for this action type.
 */
public class ActionEnterpriseSettle extends ActionToRouter {

    public ActionEnterpriseSettle(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }
}
