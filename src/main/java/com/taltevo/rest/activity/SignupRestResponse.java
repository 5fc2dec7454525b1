/*
 * Envelope whose payload is an ActivityDTO, the same payload type as the cancel and check-in
 * responses.
 */
package com.taltevo.rest.activity;

import com.taltevo.rest.RestResponseBase;

public class SignupRestResponse extends RestResponseBase {
    private ActivityDTO response;

    public ActivityDTO getResponse() {
        return response;
    }

    public void setResponse(ActivityDTO response) {
        this.response = response;
    }
}
