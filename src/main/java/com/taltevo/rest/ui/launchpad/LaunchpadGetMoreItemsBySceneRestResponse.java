/*
 * Response envelope that adds one GetLaunchPadItemsCommandResponse payload to the inherited
 * RestResponseBase fields; the getter returns the reference the setter stored, or null if it was
 * never set.
 */
package com.taltevo.rest.ui.launchpad;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;

public class LaunchpadGetMoreItemsBySceneRestResponse extends RestResponseBase {
    private GetLaunchPadItemsCommandResponse response;

    public GetLaunchPadItemsCommandResponse getResponse() {
        return response;
    }

    public void setResponse(GetLaunchPadItemsCommandResponse response) {
        this.response = response;
    }
}
