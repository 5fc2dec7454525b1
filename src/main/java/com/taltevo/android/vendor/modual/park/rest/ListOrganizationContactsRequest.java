/*
 * Wraps a ListOrganizationContactCommand as a RestRequestBase call to
 * /org/listOrganizationContacts; the reply is parsed into a ListOrganizationContactsRestResponse,
 * from which the caller reads the matching contacts.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.ListOrganizationContactCommand;
import com.taltevo.rest.organization.ListOrganizationContactsRestResponse;

/**
 * The contacts of an organization matching keywords.
 */
public class ListOrganizationContactsRequest extends RestRequestBase {

    public ListOrganizationContactsRequest(Context context, ListOrganizationContactCommand cmd) {
        super(context, cmd);
        setApi("/org/listOrganizationContacts");
        setResponseClazz(ListOrganizationContactsRestResponse.class);
    }
}
