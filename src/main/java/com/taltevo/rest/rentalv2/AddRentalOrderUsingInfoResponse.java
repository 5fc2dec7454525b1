/*
 * Result of recording usage info, wrapping a single CommonOrderDTO exposed through a getter.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.order.CommonOrderDTO;

public class AddRentalOrderUsingInfoResponse {
    private CommonOrderDTO orderDTO;

    public CommonOrderDTO getOrderDTO() {
        return orderDTO;
    }
}
