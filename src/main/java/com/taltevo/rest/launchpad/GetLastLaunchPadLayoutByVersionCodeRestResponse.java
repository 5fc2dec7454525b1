/*
 * Carries one LaunchPadLayoutDTO as the payload of a RestResponseBase reply, with a getter and
 * setter for it.
 */
package com.taltevo.rest.launchpad;

import com.taltevo.rest.RestResponseBase;

public class GetLastLaunchPadLayoutByVersionCodeRestResponse extends RestResponseBase {
    private LaunchPadLayoutDTO response;

    public LaunchPadLayoutDTO getResponse() {
        return response;
    }

    public void setResponse(LaunchPadLayoutDTO response) {
        this.response = response;
    }
}
