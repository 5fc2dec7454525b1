/*
 * Sends a DeleteOrganizationAdminCommand to the delete-super-administrators endpoint and has the
 * reply read as a StringRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.acl.admin.DeleteOrganizationAdminCommand;

public class DeleteOrganizationSuperAdministratorsRequest extends RestRequestBase {

    public DeleteOrganizationSuperAdministratorsRequest(Context context, DeleteOrganizationAdminCommand cmd) {
        super(context, cmd);
        setApi("/acl/deleteOrganizationSuperAdministrators");
        setResponseClazz(StringRestResponse.class);
    }
}
