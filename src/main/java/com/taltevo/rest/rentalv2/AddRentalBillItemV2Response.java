/*
 * Newer result of adding bill items, pairing a PreOrderDTO from the order package with a
 * flowCaseUrl string.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.order.PreOrderDTO;

public class AddRentalBillItemV2Response {
    private PreOrderDTO preOrderDTO;
    private String flowCaseUrl;

    public PreOrderDTO getPreOrderDTO() {
        return preOrderDTO;
    }

    public String getFlowCaseUrl() {
        return flowCaseUrl;
    }
}
