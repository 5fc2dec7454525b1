package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.modual.auth.common.CommunityChooseActivity;

import java.util.ArrayList;

/**
 * Switch scene: the community chooser, answered with request code 1002 (MainActivity makes the
 * chosen community's scene the current one; 1001 is the first log on's).
 */
public class ActionChoosenScene extends ActionBase {

    public ActionChoosenScene(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        CommunityChooseActivity.actionActivityForResult(context, 1002, null);
    }
}
