/*
 * Extends RestResponseBase with a typed UpgradeInfoResponse payload, which stays null until
 * setResponse stores one.
 */
package com.taltevo.rest.version;

import com.taltevo.rest.RestResponseBase;

public class GetUpgradeInfoRestResponse extends RestResponseBase {
    private UpgradeInfoResponse response;

    public UpgradeInfoResponse getResponse() {
        return response;
    }

    public void setResponse(UpgradeInfoResponse response) {
        this.response = response;
    }
}
