/*
 * Gates the vehicle-release screen behind a server-side authority check. Running the action builds
 * a check command from the current organization id, the current community id and the
 * parking-clearance action code, then sends it asynchronously. The vehicle-release activity starts
 * only when the reply's status is 1. Otherwise the user sees a toast carrying the server's message
 * or a default no-permission text. REST errors produce no toast here and simply return false.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.vendor.modual.vehiclerelease.VehicleReleaseActivity;
import com.taltevo.android.vendor.modual.vehiclerelease.rest.CheckAuthorityRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.parking.clearance.CheckAuthorityCommand;
import com.taltevo.rest.parking.clearance.CheckAuthorityResponse;
import com.taltevo.rest.parking.clearance.CheckAuthorityRestResponse;

import java.util.ArrayList;

public class ActionVehicleRelease extends ActionBase {

    public ActionVehicleRelease(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    public void action() {
        loadAuthority();
    }

    /**
     * The result is handled only in the callback, so action() returns before any screen opens or
     * any toast appears.
     */
    private void loadAuthority() {
        CheckAuthorityCommand checkAuthorityCommand = new CheckAuthorityCommand();
        checkAuthorityCommand.setOrganizationId(EntityHelper.getEntityContextId());
        checkAuthorityCommand.setCommunityId(EntityHelper.getCurrentCommunityId());
        checkAuthorityCommand.setActionType(ActionType.PARKING_CLEARANCE.getCode());
        CheckAuthorityRequest request = new CheckAuthorityRequest(context, checkAuthorityCommand);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // A missing request or response returns false without any toast or navigation.
                if (request == null || response == null) {
                    return false;
                }
                // The cast relies on a CheckAuthorityRequest always delivering a
                // CheckAuthorityRestResponse.
                CheckAuthorityRestResponse restResponse = (CheckAuthorityRestResponse) response;
                CheckAuthorityResponse res = restResponse.getResponse();
                // A reply with no response body is treated as a refusal and shows the default
                // no-permission text.
                if (res == null) {
                    ToastManager.showToastShort(ActionVehicleRelease.this.context, "您没有权限");
                    return true;
                }
                // A null status counts as 0. So a null status and a status of 2 both lead to the
                // refusal toast, and only an explicit 1 opens the screen.
                byte status = res.getStatus() == null ? 0 : res.getStatus();
                if (status == 1) {
                    VehicleReleaseActivity.actionActivity(ActionVehicleRelease.this.context);
                } else {
                    // The server's message is shown as is when present; a null message falls back
                    // to the default no-permission text.
                    String message = res.getMessage() == null ? "您没有权限" : res.getMessage();
                    ToastManager.showToastShort(ActionVehicleRelease.this.context, message);
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }
        });
        // The callback is attached above, before the call is queued, so it is in place when the
        // reply arrives.
        RestRequestManager.addRequest(request.call(), this);
    }
}
