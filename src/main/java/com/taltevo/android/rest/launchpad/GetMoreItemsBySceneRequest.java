/*
 * Sends a GetLaunchPadItemsBySceneCommand to /ui/launchpad/getMoreItemsByScene through
 * RestRequestBase and registers LaunchpadGetMoreItemsBySceneRestResponse as the answer type;
 * nothing else is overridden.
 */
package com.taltevo.android.rest.launchpad;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.launchpad.LaunchpadGetMoreItemsBySceneRestResponse;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;

public class GetMoreItemsBySceneRequest extends RestRequestBase {

    public GetMoreItemsBySceneRequest(Context context, GetLaunchPadItemsBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/launchpad/getMoreItemsByScene");
        setResponseClazz(LaunchpadGetMoreItemsBySceneRestResponse.class);
    }
}
