/*
 * Sends a CreateBroadcastCommand to /group/createBroadcast and reads the reply as a
 * CreateBroadcastRestResponse; all of the setup happens in the constructor.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.CreateBroadcastCommand;
import com.taltevo.rest.group.CreateBroadcastRestResponse;

public class CreateBroadcastRequest extends RestRequestBase {

    public CreateBroadcastRequest(Context context, CreateBroadcastCommand cmd) {
        super(context, cmd);
        setApi("/group/createBroadcast");
        setResponseClazz(CreateBroadcastRestResponse.class);
    }
}
