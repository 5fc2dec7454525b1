/*
 * Sends a TransferCreatorPrivilegeCommand to /group/transferCreatorPrivilege; the constructor sets
 * this path and StringRestResponse as the reply type, and the subclass overrides nothing else.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.TransferCreatorPrivilegeCommand;

public class TransferCreatorPrivilegeRequest extends RestRequestBase {
    
    public TransferCreatorPrivilegeRequest(Context context, TransferCreatorPrivilegeCommand cmd) {
        super(context, cmd);
        setApi("/group/transferCreatorPrivilege");
        setResponseClazz(StringRestResponse.class);
    }
}
