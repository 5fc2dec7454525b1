/*
 * Extends RestResponseBase with one CommunityMapBuildingDetailDTO payload, stored and returned as
 * the same reference through its setter and getter.
 */
package com.taltevo.rest.community_map;

import com.taltevo.rest.RestResponseBase;

public class GetCommunityMapBuildingDetailByIdRestResponse extends RestResponseBase {
    private CommunityMapBuildingDetailDTO response;

    public CommunityMapBuildingDetailDTO getResponse() {
        return response;
    }

    public void setResponse(CommunityMapBuildingDetailDTO response) {
        this.response = response;
    }
}
