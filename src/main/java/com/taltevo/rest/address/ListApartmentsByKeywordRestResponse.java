/*
 * Extends RestResponseBase with a list of ApartmentDTO entries; the list is stored and handed back
 * as the same reference, with no copy or null check.
 */
package com.taltevo.rest.address;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListApartmentsByKeywordRestResponse extends RestResponseBase {
    private List<ApartmentDTO> response;

    public List<ApartmentDTO> getResponse() {
        return response;
    }

    public void setResponse(List<ApartmentDTO> response) {
        this.response = response;
    }
}
