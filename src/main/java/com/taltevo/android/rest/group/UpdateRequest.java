/*
 * Sends an UpdateGroupCommand to /group/update through RestRequestBase and registers
 * StringRestResponse as the response class, overriding nothing else.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.UpdateGroupCommand;

public class UpdateRequest extends RestRequestBase {

    public UpdateRequest(Context context, UpdateGroupCommand cmd) {
        super(context, cmd);
        setApi("/group/update");
        setResponseClazz(StringRestResponse.class);
    }
}
