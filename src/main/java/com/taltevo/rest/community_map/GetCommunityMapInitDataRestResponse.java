/*
 * Extends RestResponseBase with a CommunityMapInitDataDTO payload, read and written through a
 * plain getter and setter.
 */
package com.taltevo.rest.community_map;

import com.taltevo.rest.RestResponseBase;

public class GetCommunityMapInitDataRestResponse extends RestResponseBase {
    private CommunityMapInitDataDTO response;

    public CommunityMapInitDataDTO getResponse() {
        return response;
    }

    public void setResponse(CommunityMapInitDataDTO response) {
        this.response = response;
    }
}
