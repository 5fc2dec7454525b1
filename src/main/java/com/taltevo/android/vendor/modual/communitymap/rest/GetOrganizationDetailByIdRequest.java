/*
 * REST request for one organization's detail, shown on the community map.
 */
package com.taltevo.android.vendor.modual.communitymap.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.GetOrganizationDetailByIdCommand;
import com.taltevo.rest.organization.GetOrganizationDetailByIdRestResponse;

public class GetOrganizationDetailByIdRequest extends RestRequestBase {

    /**
     * Sets the endpoint and the class the reply is parsed into; the caller fills the command.
     */
    public GetOrganizationDetailByIdRequest(Context context, GetOrganizationDetailByIdCommand cmd) {
        super(context, cmd);
        setApi("/org/getOrganizationDetailById");
        setResponseClazz(GetOrganizationDetailByIdRestResponse.class);
    }
}
