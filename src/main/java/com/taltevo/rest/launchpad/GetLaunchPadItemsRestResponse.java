/*
 * Nests a GetLaunchPadItemsCommandResponse inside a RestResponseBase, so items are reached through
 * getResponse().getLaunchPadItems(), which throws if the payload is null.
 */
package com.taltevo.rest.launchpad;

import com.taltevo.rest.RestResponseBase;

public class GetLaunchPadItemsRestResponse extends RestResponseBase {
    private GetLaunchPadItemsCommandResponse response;

    public GetLaunchPadItemsCommandResponse getResponse() {
        return response;
    }

    public void setResponse(GetLaunchPadItemsCommandResponse response) {
        this.response = response;
    }
}
