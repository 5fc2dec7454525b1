/*
 * Sends any command object to /ui/community/listCommunitiesByScene and reads the reply as
 * CommunityListCommunitiesBySceneRestResponse. The command parameter is untyped.
 */
package com.taltevo.android.rest.community;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.community.CommunityListCommunitiesBySceneRestResponse;

public class ListCommunitiesBySceneRequest extends RestRequestBase {

    public ListCommunitiesBySceneRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/community/listCommunitiesByScene");
        setResponseClazz(CommunityListCommunitiesBySceneRestResponse.class);
    }
}
