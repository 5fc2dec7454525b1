/*
 * Extends RestResponseBase with a ListNearbyMixCommunitiesCommandV2Response payload, so the
 * community list is reached through getResponse().getDtos().
 */
package com.taltevo.rest.address;

import com.taltevo.rest.RestResponseBase;

public class ListNearbyMixCommunitiesV2RestResponse extends RestResponseBase {
    private ListNearbyMixCommunitiesCommandV2Response response;

    public ListNearbyMixCommunitiesCommandV2Response getResponse() {
        return response;
    }

    public void setResponse(ListNearbyMixCommunitiesCommandV2Response response) {
        this.response = response;
    }
}
