/*
 * Carries one UserContactSimpleInfoDTO as payload on top of RestResponseBase; the payload stays
 * null until setResponse is called.
 */
package com.taltevo.rest.notice;

import com.taltevo.rest.RestResponseBase;

public class GetCurrentUserContactSimpleInfoRestResponse extends RestResponseBase {
    private UserContactSimpleInfoDTO response;

    public UserContactSimpleInfoDTO getResponse() {
        return response;
    }

    public void setResponse(UserContactSimpleInfoDTO response) {
        this.response = response;
    }
}
