/*
 * Sends a GetLaunchPadItemsBySceneCommand to /ui/launchpad/getAllCategryItemsByScene. The reply is
 * parsed as LaunchpadGetAllCategryItemsBySceneRestResponse, whose category DTOs are the kind
 * AppCategoryBlock is built from.
 */
package com.taltevo.android.modual.business.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;
import com.taltevo.rest.ui.launchpad.LaunchpadGetAllCategryItemsBySceneRestResponse;

public class GetAllCategryItemsBySceneRequest extends RestRequestBase {

    public GetAllCategryItemsBySceneRequest(Context context, GetLaunchPadItemsBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/launchpad/getAllCategryItemsByScene");
        setResponseClazz(LaunchpadGetAllCategryItemsBySceneRestResponse.class);
    }
}
