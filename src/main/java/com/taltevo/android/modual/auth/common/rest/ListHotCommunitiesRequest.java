/*
 * Sends a ListNearbyMixCommunitiesCommand to the /address/listHotCommunities endpoint. The reply
 * is parsed as ListNearbyMixCommunitiesV2RestResponse, so callers cast the response to that type.
 */
package com.taltevo.android.modual.auth.common.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.ListNearbyMixCommunitiesCommand;
import com.taltevo.rest.address.ListNearbyMixCommunitiesV2RestResponse;

public class ListHotCommunitiesRequest extends RestRequestBase {

    public ListHotCommunitiesRequest(Context context, ListNearbyMixCommunitiesCommand cmd) {
        super(context, cmd);
        setApi("/address/listHotCommunities");
        setResponseClazz(ListNearbyMixCommunitiesV2RestResponse.class);
    }
}
