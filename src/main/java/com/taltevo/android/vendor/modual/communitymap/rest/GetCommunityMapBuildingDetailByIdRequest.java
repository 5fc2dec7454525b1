/*
 * REST request for one building's community map detail.
 */
package com.taltevo.android.vendor.modual.communitymap.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.community_map.GetCommunityMapBuildingDetailByIdCommand;
import com.taltevo.rest.community_map.GetCommunityMapBuildingDetailByIdRestResponse;

public class GetCommunityMapBuildingDetailByIdRequest extends RestRequestBase {

    /**
     * Sets the endpoint and the class the reply is parsed into; the caller fills the command.
     */
    public GetCommunityMapBuildingDetailByIdRequest(Context context, GetCommunityMapBuildingDetailByIdCommand cmd) {
        super(context, cmd);
        setApi("/communityMap/getCommunityMapBuildingDetailById");
        setResponseClazz(GetCommunityMapBuildingDetailByIdRestResponse.class);
    }
}
