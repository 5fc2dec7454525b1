/*
 * Extends RestResponseBase with a CommunityMapShopDetailDTO payload, held by reference and exposed
 * through a plain getter and setter.
 */
package com.taltevo.rest.community_map;

import com.taltevo.rest.RestResponseBase;

public class GetCommunityMapShopDetailByIdRestResponse extends RestResponseBase {
    private CommunityMapShopDetailDTO response;

    public CommunityMapShopDetailDTO getResponse() {
        return response;
    }

    public void setResponse(CommunityMapShopDetailDTO response) {
        this.response = response;
    }
}
