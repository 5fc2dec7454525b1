/*
 * Sends a ListNearbyCommunityCommand to /address/listNearbyCommunities through the base request.
 * The reply is read as ListNearbyCommunitiesRestResponse, and the path and reply type are fixed at
 * construction.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.ListNearbyCommunityCommand;
import com.taltevo.rest.address.ListNearbyCommunitiesRestResponse;

public class ListNearbyCommunitiesRequest extends RestRequestBase {

    public ListNearbyCommunitiesRequest(Context context, ListNearbyCommunityCommand cmd) {
        super(context, cmd);
        setApi("/address/listNearbyCommunities");
        setResponseClazz(ListNearbyCommunitiesRestResponse.class);
    }
}
