/*
 * Returns a plain List of ParkingCardRequestTypeDTO as the payload, with no paging anchor, unlike
 * the card request listing.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;
import java.util.List;

public class ListParkingCardRequestTypesRestResponse extends RestResponseBase {
    private List<ParkingCardRequestTypeDTO> response;

    public List<ParkingCardRequestTypeDTO> getResponse() {
        return response;
    }

    public void setResponse(List<ParkingCardRequestTypeDTO> response) {
        this.response = response;
    }
}
