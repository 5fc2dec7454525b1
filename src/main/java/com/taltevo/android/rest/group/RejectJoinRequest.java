/*
 * Sends a RejectJoinGroupRequestCommand to /group/rejectJoinRequest and reads the reply as a
 * StringRestResponse.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RejectJoinGroupRequestCommand;

public class RejectJoinRequest extends RestRequestBase {

    private String rejectText;

    public RejectJoinRequest(Context context, RejectJoinGroupRequestCommand cmd) {
        super(context, cmd);
        // The reject text is copied from the command at construction, so getRejectText can return
        // it without going through the command.
        this.rejectText = cmd.getRejectText();
        setApi("/group/rejectJoinRequest");
        setResponseClazz(StringRestResponse.class);
    }

    public String getRejectText() {
        return rejectText;
    }
}
