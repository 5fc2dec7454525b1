/*
 * Sends the caller's command to /remind/listSharingPersons and has RestRequestBase parse the reply
 * as a ListSharingPersonsRestResponse.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.remind.ListSharingPersonsRestResponse;

public class ListSharingPersonsRequest extends RestRequestBase {

    public ListSharingPersonsRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/listSharingPersons");
        setResponseClazz(ListSharingPersonsRestResponse.class);
    }
}
