/*
 * Posts a CreateOrganizationAdminsCommand to the create-super-admins endpoint and has the reply
 * read as a StringRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.acl.admin.CreateOrganizationAdminsCommand;

public class CreateOrganizationSuperAdminsRequest extends RestRequestBase {

    public CreateOrganizationSuperAdminsRequest(Context context, CreateOrganizationAdminsCommand cmd) {
        super(context, cmd);
        setApi("/acl/createOrganizationSuperAdmins");
        setResponseClazz(StringRestResponse.class);
    }
}
