/*
 * Envelope around a MessageSessionInfoDTO payload, built on RestResponseBase; the payload stays
 * null until setResponse is called.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.RestResponseBase;

public class GetMessageSessionInfoRestResponse extends RestResponseBase {
    private MessageSessionInfoDTO response;

    public MessageSessionInfoDTO getResponse() {
        return response;
    }

    public void setResponse(MessageSessionInfoDTO response) {
        this.response = response;
    }
}
