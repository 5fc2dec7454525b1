/*
 * Sends a SearchCommunityCommand to /address/searchCommunities through the base request. The reply
 * is read as SearchCommunitiesRestResponse, and the path and reply type are set in the
 * constructor.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.SearchCommunityCommand;
import com.taltevo.rest.address.SearchCommunitiesRestResponse;

public class SearchCommunitiesRequest extends RestRequestBase {

    public SearchCommunitiesRequest(Context context, SearchCommunityCommand cmd) {
        super(context, cmd);
        setApi("/address/searchCommunities");
        setResponseClazz(SearchCommunitiesRestResponse.class);
    }
}
