/*
 * Sends a GetBannersBySceneCommand to the scene-based /ui/banner/getBannersByScene path. The reply
 * is read as GetBannersRestResponse, whose name differs from the path.
 */
package com.taltevo.android.rest.banner;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.banner.GetBannersRestResponse;
import com.taltevo.rest.ui.banner.GetBannersBySceneCommand;

public class GetBannersRequest extends RestRequestBase {

    public GetBannersRequest(Context context, GetBannersBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/banner/getBannersByScene");
        setResponseClazz(GetBannersRestResponse.class);
    }
}
