/*
 * Sends the caller's command to /remind/updateRemindStatus and has RestRequestBase parse the reply
 * as an UpdateRemindStatusRestResponse.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.remind.UpdateRemindStatusRestResponse;

public class UpdateRemindStatusRequest extends RestRequestBase {

    public UpdateRemindStatusRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/updateRemindStatus");
        setResponseClazz(UpdateRemindStatusRestResponse.class);
    }
}
