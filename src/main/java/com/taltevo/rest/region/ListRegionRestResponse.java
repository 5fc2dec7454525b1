/*
 * Puts a list of RegionDTO entries into the RestResponseBase envelope as its payload, and the list
 * reference is kept as given.
 */
package com.taltevo.rest.region;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListRegionRestResponse extends RestResponseBase {
    private List<RegionDTO> response;

    public List<RegionDTO> getResponse() {
        return response;
    }

    public void setResponse(List<RegionDTO> response) {
        this.response = response;
    }
}
