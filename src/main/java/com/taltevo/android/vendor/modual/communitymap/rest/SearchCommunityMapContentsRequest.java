/*
 * REST request for a page of community map search results.
 */
package com.taltevo.android.vendor.modual.communitymap.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.community_map.SearchCommunityMapContentsCommand;
import com.taltevo.rest.community_map.SearchCommunityMapContentsRestResponse;

public class SearchCommunityMapContentsRequest extends RestRequestBase {

    /**
     * Sets the endpoint and the class the reply is parsed into; the caller fills the command.
     */
    public SearchCommunityMapContentsRequest(Context context, SearchCommunityMapContentsCommand cmd) {
        super(context, cmd);
        setApi("/communityMap/searchCommunityMapContents");
        setResponseClazz(SearchCommunityMapContentsRestResponse.class);
    }
}
