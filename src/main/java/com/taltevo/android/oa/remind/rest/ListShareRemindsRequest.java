/*
 * Sends the caller's command to /remind/listShareReminds and has RestRequestBase parse the reply
 * as a ListShareRemindsRestResponse.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.remind.ListShareRemindsRestResponse;

public class ListShareRemindsRequest extends RestRequestBase {

    public ListShareRemindsRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/listShareReminds");
        setResponseClazz(ListShareRemindsRestResponse.class);
    }
}
