/*
 * Sends a ListServiceModuleAdministratorsCommand to the super-administrators list endpoint and
 * reads the reply as AclOrganizationSuperAdministratorsRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.acl.ListServiceModuleAdministratorsCommand;

public class ListOrganizationSuperAdministratorsRequest extends RestRequestBase {

    public ListOrganizationSuperAdministratorsRequest(Context context, ListServiceModuleAdministratorsCommand cmd) {
        super(context, cmd);
        setApi("/acl/listOrganizationSuperAdministrators");
        setResponseClazz(AclOrganizationSuperAdministratorsRestResponse.class);
    }
}
