/*
 * Sends a GetLaunchPadLayoutBySceneCommand to /ui/launchpad/getLastLaunchPadLayoutByScene through
 * RestRequestBase and registers GetLastLaunchPadLayoutByVersionCodeRestResponse as the answer
 * type; no other behaviour is added.
 */
package com.taltevo.android.rest.launchpad;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.launchpad.GetLastLaunchPadLayoutByVersionCodeRestResponse;
import com.taltevo.rest.ui.launchpad.GetLaunchPadLayoutBySceneCommand;

public class GetLastLaunchPadLayoutByVersionCodeRequest extends RestRequestBase {

    public GetLastLaunchPadLayoutByVersionCodeRequest(Context context, GetLaunchPadLayoutBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/launchpad/getLastLaunchPadLayoutByScene");
        setResponseClazz(GetLastLaunchPadLayoutByVersionCodeRestResponse.class);
    }
}
