/*
 * Request carrying one order id, set through its single setter.
 */
package com.taltevo.rest.rentalv2;

public class GetRentalOrderDetailCommand {
    private Long orderId;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
}
