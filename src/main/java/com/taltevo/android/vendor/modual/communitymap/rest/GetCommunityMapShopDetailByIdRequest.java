/*
 * REST request for one shop's detail on the community map.
 */
package com.taltevo.android.vendor.modual.communitymap.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.community_map.GetCommunityMapShopDetailByIdCommand;
import com.taltevo.rest.community_map.GetCommunityMapShopDetailByIdRestResponse;

public class GetCommunityMapShopDetailByIdRequest extends RestRequestBase {

    /**
     * Sets the endpoint and the class the reply is parsed into; the caller fills the command.
     */
    public GetCommunityMapShopDetailByIdRequest(Context context, GetCommunityMapShopDetailByIdCommand cmd) {
        super(context, cmd);
        setApi("/communityMap/getCommunityMapShopDetailById");
        setResponseClazz(GetCommunityMapShopDetailByIdRestResponse.class);
    }
}
