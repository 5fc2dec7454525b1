/*
 * Wraps a ListOrganizationAddressesCommand as a RestRequestBase call to
 * /org/listOrganizationAddresses; the reply is parsed into a
 * ListOrganizationAddressesRestResponse, from which the caller reads the organization's addresses.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.ListOrganizationAddressesCommand;
import com.taltevo.rest.organization.ListOrganizationAddressesRestResponse;

/**
 * The addresses of the user's organization.
 */
public class ListOrganizationAddressesRequest extends RestRequestBase {

    public ListOrganizationAddressesRequest(Context context, ListOrganizationAddressesCommand cmd) {
        super(context, cmd);
        setApi("/org/listOrganizationAddresses");
        setResponseClazz(ListOrganizationAddressesRestResponse.class);
    }
}
