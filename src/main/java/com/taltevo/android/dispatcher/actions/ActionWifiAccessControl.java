/*
 * Sends a remote door-open command for an access-control device, identified by a hardware id taken
 * from the JSON action data. action() validates the data, showing a toast for empty input or a
 * missing hardware id, and otherwise passes the id to openDoor. openDoor shows a progress
 * indicator, builds the command and queues the request. The callback hides the indicator on
 * success and on error and reports the outcome with a short toast. The hosting context must be a
 * BaseFragmentActivity, because the progress calls cast it to that type.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;
import android.text.TextUtils;

import com.taltevo.android.access.Access;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.plugin.accesscontrol.rest.AclinkRemoteOpenByHardwareIdRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.aclink.AclinkRemoteOpenByHardwareIdCommand;
import com.taltevo.rest.common.AccessControlActionData;

import java.util.ArrayList;

public class ActionWifiAccessControl extends ActionBase {

    public ActionWifiAccessControl(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    public void action() {
        if (TextUtils.isEmpty(actionData)) {
            ToastManager.showToastShort(context, "数据为空");
            return;
        }
        AccessControlActionData accessControlActionData = GsonHelper.fromJson(actionData, AccessControlActionData.class);
        // A null parse result and a blank hardware id share the same "access control is empty"
        // toast.
        if(accessControlActionData == null || TextUtils.isEmpty(accessControlActionData.getHardwareId())) {
            ToastManager.showToastShort(context,"门禁为空");
        } else {
            openDoor(accessControlActionData.getHardwareId());
        }
    }

    /**
     * Despite the parameter name, action() passes the hardware id here. An empty value returns
     * without showing progress or sending anything.
     */
    public void openDoor(String macAddress){
        if(!TextUtils.isEmpty(macAddress)){
            ((BaseFragmentActivity)context).showProgress("正在开门");

            AclinkRemoteOpenByHardwareIdCommand cmd = new AclinkRemoteOpenByHardwareIdCommand();
            cmd.setHardwareId(macAddress);
            AclinkRemoteOpenByHardwareIdRequest request = new AclinkRemoteOpenByHardwareIdRequest(context, cmd);
            request.setRestCallback(new RestCallback() {
                @Override
                public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                    // A null request or response returns false before the success toast and the
                    // hide call.
                    if(request == null || response == null){
                        return false;
                    }

                    ToastManager.showToastShort(ActionWifiAccessControl.this.context, "开门指令发送成功");
                    ((BaseFragmentActivity)ActionWifiAccessControl.this.context).hideProgress();
                    return true;
                }

                @Override
                public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                    ((BaseFragmentActivity)ActionWifiAccessControl.this.context).hideProgress();
                    // Error codes and descriptions from the request are not shown; every failure
                    // gets the same fixed toast.
                    ToastManager.showToastShort(ActionWifiAccessControl.this.context, "开门请求失败");
                    return false;
                }

                @Override
                public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                }
            });
            // Unlike the vehicle-release action, this passes the context rather than the action
            // object as the second argument to addRequest.
            RestRequestManager.addRequest(request.call(), context);
        }
    }
}
