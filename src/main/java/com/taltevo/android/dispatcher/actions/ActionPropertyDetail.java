/*
 * Deprecated action that opens nothing and, when run, only shows a short toast with a fixed
 * placeholder text.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.manager.ToastManager;

import java.util.ArrayList;

/**
 * 物业详情
 */

@Deprecated
public class ActionPropertyDetail extends ActionBase{

    public ActionPropertyDetail(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        // The text is a string literal, not a string resource, so it is not localized.
        ToastManager.showToastShort(context, "TODO:物业详情");
    }
}
