/*
 * Response envelope extending RestResponseBase whose payload is a single FamilyDTO, set and read
 * through plain accessors.
 */
package com.taltevo.rest.family;

import com.taltevo.rest.RestResponseBase;

public class GetRestResponse extends RestResponseBase {
    private FamilyDTO response;

    public FamilyDTO getResponse() {
        return response;
    }

    public void setResponse(FamilyDTO response) {
        this.response = response;
    }
}
