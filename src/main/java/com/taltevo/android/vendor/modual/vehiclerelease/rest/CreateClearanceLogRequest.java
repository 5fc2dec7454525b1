/*
 * Defines the REST request that sends a CreateClearanceLogCommand to the clearance log-creation
 * endpoint and reads the reply as CreateClearanceLogRestResponse. The background-result hook only
 * defers to the base class.
 */
package com.taltevo.android.vendor.modual.vehiclerelease.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.clearance.CreateClearanceLogCommand;
import com.taltevo.rest.parking.clearance.CreateClearanceLogRestResponse;

public class CreateClearanceLogRequest extends RestRequestBase {
    public CreateClearanceLogRequest(Context context, CreateClearanceLogCommand cmd) {
        super(context, cmd);
        setApi("/clearance/createClearanceLog");
        setResponseClazz(CreateClearanceLogRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
    }

}
