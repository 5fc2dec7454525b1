package com.taltevo.rest.techpark.expansion;

import com.taltevo.rest.RestResponseBase;

/**
 * Wraps a BuildingForRentDTO as the payload of the lease promotion update response, exposing it
 * through a getter and setter.
 */
public class EntryUpdateLeasePromotionRestResponse extends RestResponseBase {
    private BuildingForRentDTO response;

    public BuildingForRentDTO getResponse() {
        return response;
    }

    public void setResponse(BuildingForRentDTO response) {
        this.response = response;
    }
}
