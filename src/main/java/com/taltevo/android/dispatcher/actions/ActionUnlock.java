/*
 * Deprecated door-opening action that opens nothing: it parses the action data and shows an
 * unsupported message whose wording depends on the vender field.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.OpenDoorActionData;

import java.util.ArrayList;

@Deprecated
public class ActionUnlock extends ActionBase{

    public ActionUnlock(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        OpenDoorActionData data = GsonHelper.fromJson(actionData, OpenDoorActionData.class);
        if(data != null){
            // A vender of exactly 1 gets a fixed English toast through ToastManager.toast. Null or
            // any other value gets the localized unsupported string resource.
            if(data.getVender() != null && data.getVender().longValue() == 1L){
                ToastManager.toast(context, "Unsupport at the moment.");
            }else{
                ToastManager.showToastShort(context, context.getString(R.string.unsupport));
            }
        }
    }
}
