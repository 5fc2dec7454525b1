/*
 * Declares the REST call that lists the organization addresses related to the user. The
 * constructor hands the context and command to RestRequestBase, then fixes the endpoint path and
 * the response class the reply is parsed into.
 */
package com.taltevo.android.editor.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.ListUserRelatedOrganizationAddressesRestResponse;

public class ListUserRelatedOrganizationAddressesRequest extends RestRequestBase {

    private static final String TAG = ListUserRelatedOrganizationAddressesRequest.class.getSimpleName();

    public ListUserRelatedOrganizationAddressesRequest(Context context, Object command) {
        super(context, command);
        setApi("/org/listUserRelatedOrganizationAddresses");
        setResponseClazz(ListUserRelatedOrganizationAddressesRestResponse.class);

    }
}
