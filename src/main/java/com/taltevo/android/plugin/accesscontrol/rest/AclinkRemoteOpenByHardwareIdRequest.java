/*
 * Sends the given command to the remote-open endpoint; unlike the listing requests it sets no
 * response class, so the reply is left to what RestRequestBase does by default.
 */
package com.taltevo.android.plugin.accesscontrol.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.aclink.AclinkRemoteOpenByHardwareIdCommand;

/**
 * Opens a door by its hardware id.
 */
public class AclinkRemoteOpenByHardwareIdRequest extends RestRequestBase {

    public AclinkRemoteOpenByHardwareIdRequest(Context context, AclinkRemoteOpenByHardwareIdCommand cmd) {
        super(context, cmd);
        setApi("/aclink/remoteOpenByHardwareId");
    }
}
