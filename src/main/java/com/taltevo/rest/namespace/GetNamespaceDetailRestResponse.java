/*
 * Extends RestResponseBase with a NamespaceDetailDTO payload, read and written through its getter
 * and setter.
 */
package com.taltevo.rest.namespace;

import com.taltevo.rest.RestResponseBase;

public class GetNamespaceDetailRestResponse extends RestResponseBase {
    private NamespaceDetailDTO response;

    public NamespaceDetailDTO getResponse() {
        return response;
    }

    public void setResponse(NamespaceDetailDTO response) {
        this.response = response;
    }
}
