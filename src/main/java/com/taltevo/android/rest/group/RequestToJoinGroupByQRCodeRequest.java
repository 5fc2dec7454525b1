/*
 * Sends a RequestToJoinGroupCommand to /group/requestToJoinGroupByQRCode. The reply is read as the
 * plain StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

public class RequestToJoinGroupByQRCodeRequest extends RestRequestBase {

    public RequestToJoinGroupByQRCodeRequest(Context context, RequestToJoinGroupCommand cmd) {
        super(context, cmd);
        setApi("/group/requestToJoinGroupByQRCode");
        setResponseClazz(StringRestResponse.class);
    }
}
