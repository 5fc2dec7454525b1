package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;

import java.util.ArrayList;

/**
 * One launchpad action. The constructor runs action() when every access in the list passes
 * (an empty or null list always passes).
 */
public abstract class ActionBase {
    protected Activity context;
    protected byte actionType;
    protected String actionName;
    protected String actionData;

    public ActionBase(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        this.context = context;
        this.actionType = actionType;
        this.actionName = actionName;
        this.actionData = actionData;
        if (accesses == null || accesses.isEmpty() || AccessController.verify(context, accesses.toArray(new Access[accesses.size()]))) {
            action();
        }
    }

    abstract void action();
}
