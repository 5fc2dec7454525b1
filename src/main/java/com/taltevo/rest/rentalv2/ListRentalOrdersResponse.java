/*
 * One list of RentalBriefOrderDTO entries together with a next page anchor, each exposed through a
 * getter.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class ListRentalOrdersResponse {
    private List<RentalBriefOrderDTO> rentalBills;
    private Long nextPageAnchor;

    public List<RentalBriefOrderDTO> getRentalBills() {
        return rentalBills;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
