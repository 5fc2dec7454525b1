/*
 * Sends a DeleteOrganizationPersonnelByContactTokenCommand to the endpoint that removes personnel
 * by contact token, reading the reply as a StringRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.organization.DeleteOrganizationPersonnelByContactTokenCommand;

public class DeleteOrganizationPersonnelByContactTokenRequest extends RestRequestBase {

    public DeleteOrganizationPersonnelByContactTokenRequest(Context context, DeleteOrganizationPersonnelByContactTokenCommand cmd) {
        super(context, cmd);
        setApi("/org/deleteOrganizationPersonnelByContactToken");
        setResponseClazz(StringRestResponse.class);
    }
}
