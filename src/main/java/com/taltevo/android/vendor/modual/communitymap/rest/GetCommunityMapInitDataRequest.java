/*
 * REST request for the community map's init data, which also caches the parsed result.
 */
package com.taltevo.android.vendor.modual.communitymap.rest;

import android.content.Context;

import com.taltevo.android.cache.CommunityMapCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.community_map.GetCommunityMapInitDataCommand;
import com.taltevo.rest.community_map.GetCommunityMapInitDataRestResponse;

public class GetCommunityMapInitDataRequest extends RestRequestBase {

    public GetCommunityMapInitDataRequest(Context context, GetCommunityMapInitDataCommand cmd) {
        super(context, cmd);
        setApi("/communityMap/getCommunityMapInitData");
        setResponseClazz(GetCommunityMapInitDataRestResponse.class);
    }

    /** Keeps the map data under this request's api key for offline use and for search results. */
    @Override
    protected void onBackgroundResult() {
        // The parent step runs first. The response is stored only when it has the expected type,
        // so a null or different response leaves the cache untouched.
        super.onBackgroundResult();
        if (getRestResponse() instanceof GetCommunityMapInitDataRestResponse) {
            // getApiKey here matches ParkMapHandler.getApiKey for the same scene token, version
            // and geo type.
            CommunityMapCache.update(getContext(), getApiKey(), ((GetCommunityMapInitDataRestResponse) getRestResponse()).getResponse());
        }
    }
}
