/*
 * Sends the caller's command to /remind/listSelfReminds and has RestRequestBase parse the reply as
 * a ListSelfRemindsRestResponse.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.remind.ListSelfRemindsRestResponse;

public class ListSelfRemindsRequest extends RestRequestBase {

    public ListSelfRemindsRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/listSelfReminds");
        setResponseClazz(ListSelfRemindsRestResponse.class);
    }
}
