/*
 * Opens the public group list route, passing the action name as displayName and a club type chosen
 * from the action type.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.router.Router;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.utils.Action2Router;

import java.util.ArrayList;

/**
 * Public group list, of normal clubs for LIST_GROUPS and of guilds for GUILD.
 */
public class ActionListGroups extends ActionBase {

    public ActionListGroups(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        // Any action type other than GUILD's code, LIST_GROUPS included, maps to the normal club
        // type.
        Router.open(context, new Action2Router.Route("zl://group/list-all-public").withParam("displayName", actionName)
                .withParam("clubType", actionType == ActionType.GUILD.getCode() ? ClubType.GUILD.getCode() : ClubType.NORMAL.getCode()).build());
    }
}
