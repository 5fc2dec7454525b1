/*
 * Returns a List of ParkingCardDTO as the payload; the list is null, not empty, until setResponse
 * is called.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;
import java.util.List;

public class GetParkingCardsRestResponse extends RestResponseBase {
    private List<ParkingCardDTO> response;

    public List<ParkingCardDTO> getResponse() {
        return response;
    }

    public void setResponse(List<ParkingCardDTO> response) {
        this.response = response;
    }
}
