/*
 * Requests the parameters of a group: the constructor wraps a GetGroupParametersCommand, points it
 * at /group/getGroupParameters and sets GetGroupParametersRestResponse as the response type to
 * parse into.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.GetGroupParametersCommand;
import com.taltevo.rest.group.GetGroupParametersRestResponse;

public class GetGroupParametersRequest extends RestRequestBase {

    public GetGroupParametersRequest(Context context, GetGroupParametersCommand cmd) {
        super(context, cmd);
        setApi("/group/getGroupParameters");
        setResponseClazz(GetGroupParametersRestResponse.class);
    }
}
