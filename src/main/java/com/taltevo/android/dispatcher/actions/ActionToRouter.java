/*
 * Turns the action's type, data and name into a router URL through Action2Router and opens that
 * URL with the Router, with no callback and no checks of its own.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.router.Router;
import com.taltevo.utils.Action2Router;

import java.util.ArrayList;

public class ActionToRouter extends ActionBase{

    public ActionToRouter(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        String url = Action2Router.action(actionType, actionData, actionName);
        Router.open(this.context, url);
    }
}
