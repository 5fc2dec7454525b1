/*
 * Returns one page of ParkingCarVerificationDTO records with a nextPageAnchor, the same Long shape
 * the request's pageAnchor takes.
 */
package com.taltevo.rest.parking;

import java.util.List;

public class ListParkingCarVerificationsResponse {
    private List<ParkingCarVerificationDTO> requests;
    private Long nextPageAnchor;

    public List<ParkingCarVerificationDTO> getRequests() {
        return requests;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
