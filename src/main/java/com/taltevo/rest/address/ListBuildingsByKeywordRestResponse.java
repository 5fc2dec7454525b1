/*
 * Extends RestResponseBase with a list of BuildingDTO entries, kept as the same list reference
 * that was set.
 */
package com.taltevo.rest.address;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListBuildingsByKeywordRestResponse extends RestResponseBase {
    private List<BuildingDTO> response;

    public List<BuildingDTO> getResponse() {
        return response;
    }

    public void setResponse(List<BuildingDTO> response) {
        this.response = response;
    }
}
