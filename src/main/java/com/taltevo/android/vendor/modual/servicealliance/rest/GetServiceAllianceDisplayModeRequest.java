/*
 * Request to /yellowPage/getServiceAllianceDisplayMode built from a
 * GetServiceAllianceDisplayModeCommand, with GetServiceAllianceDisplayModeRestResponse set as the
 * class for its response.
 */
package com.taltevo.android.vendor.modual.servicealliance.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceDisplayModeCommand;
import com.taltevo.rest.yellowPage.GetServiceAllianceDisplayModeRestResponse;

public class GetServiceAllianceDisplayModeRequest extends RestRequestBase {

    public GetServiceAllianceDisplayModeRequest(Context context, GetServiceAllianceDisplayModeCommand cmd) {
        super(context, cmd);
        setApi("/yellowPage/getServiceAllianceDisplayMode");
        setResponseClazz(GetServiceAllianceDisplayModeRestResponse.class);
    }
}
