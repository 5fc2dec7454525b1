/*
 * Ignores the action's data and name and always opens the fixed un-support router URL, leaving
 * what the user sees to the Router's handling of that URL.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.router.Router;

import java.util.ArrayList;

public class ActionUnsupport extends ActionBase{

    public ActionUnsupport(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        String url = "zl://action/un-support";
        Router.open(this.context, url);
    }
}
