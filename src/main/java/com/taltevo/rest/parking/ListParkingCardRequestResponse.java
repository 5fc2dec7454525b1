/*
 * Returns a page of ParkingCardRequestDTO requests together with the Long anchor for the next
 * page.
 */
package com.taltevo.rest.parking;

import java.util.List;

public class ListParkingCardRequestResponse {
    private List<ParkingCardRequestDTO> requests;
    private Long nextPageAnchor;

    public List<ParkingCardRequestDTO> getRequests() {
        return requests;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
