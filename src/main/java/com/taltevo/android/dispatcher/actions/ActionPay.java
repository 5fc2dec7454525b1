package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.pay.ZLPayActivity;

import java.util.ArrayList;

/**
 * The action data is the order JSON that the pay screen takes.
 */
public class ActionPay extends ActionBase {

    public ActionPay(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        ZLPayActivity.actionActivity(context, actionData);
    }
}
