/*
 * Sends a TransferOrganizationSuperAdminCommand to the transfer endpoint and has the reply read as
 * a StringRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.acl.admin.TransferOrganizationSuperAdminCommand;

public class TransferOrganizationSuperAdminRequest extends RestRequestBase {

    public TransferOrganizationSuperAdminRequest(Context context, TransferOrganizationSuperAdminCommand cmd) {
        super(context, cmd);
        setApi("/acl/transferOrganizationSuperAdmin");
        setResponseClazz(StringRestResponse.class);
    }
}
