/*
 * REST request for the content types the community map search offers.
 */
package com.taltevo.android.vendor.modual.communitymap.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.community_map.ListCommunityMapSearchTypesCommand;
import com.taltevo.rest.community_map.ListCommunityMapSearchTypesRestResponse;

public class ListCommunityMapSearchTypesRequest extends RestRequestBase {

    /**
     * Sets the endpoint and the class the reply is parsed into; the caller fills the command.
     */
    public ListCommunityMapSearchTypesRequest(Context context, ListCommunityMapSearchTypesCommand cmd) {
        super(context, cmd);
        setApi("/communityMap/listCommunityMapSearchTypes");
        setResponseClazz(ListCommunityMapSearchTypesRestResponse.class);
    }
}
