/*
 * Shows a SceneSwitchDialog over the given activity. ActionBase's constructor calls action() only
 * when the access checks pass.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.sdk.widget.dialog.SceneSwitchDialog;

import java.util.ArrayList;

/**
 * Switch scene: the scene chooser the main screen's title opens.
 */
public class ActionChoosenScene extends ActionBase {

    public ActionChoosenScene(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        new SceneSwitchDialog(context).show();
    }
}
