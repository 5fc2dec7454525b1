/*
 * Binds a ListOrganizationsByEmailCommand to /org/listOrganizationsByEmail and declares
 * ListOrganizationsByEmailRestResponse as the response type; the constructor only configures the
 * base RestRequestBase and sends nothing itself.
 */
package com.taltevo.android.modual.address.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.ListOrganizationsByEmailCommand;
import com.taltevo.rest.organization.ListOrganizationsByEmailRestResponse;

public class ListOrganizationsByEmailRequest extends RestRequestBase{

    public ListOrganizationsByEmailRequest(Context context, ListOrganizationsByEmailCommand cmd) {
        super(context, cmd);
        setApi("/org/listOrganizationsByEmail");
        setResponseClazz(ListOrganizationsByEmailRestResponse.class);
    }
}
