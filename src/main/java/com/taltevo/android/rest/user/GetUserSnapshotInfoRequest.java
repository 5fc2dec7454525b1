/*
 * Sends a GetUserSnapshotInfoCommand to "/user/getUserSnapshotInfo" and parses the answer as
 * GetUserSnapshotInfoRestResponse.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.GetUserSnapshotInfoCommand;
import com.taltevo.rest.user.GetUserSnapshotInfoRestResponse;

public class GetUserSnapshotInfoRequest extends RestRequestBase {

    public GetUserSnapshotInfoRequest(Context context, GetUserSnapshotInfoCommand cmd) {
        super(context, cmd);
        setApi("/user/getUserSnapshotInfo");
        // This is the only request shown that sets method code 0 explicitly. The others keep
        // whatever method the base class picks.
        setMethod(0);
        setResponseClazz(GetUserSnapshotInfoRestResponse.class);
    }
}
