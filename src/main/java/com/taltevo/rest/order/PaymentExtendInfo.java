/*
 * Holds one URL string; the getter is named getGetOrderInfoUrl after the field.
 */
package com.taltevo.rest.order;

public class PaymentExtendInfo {
    private String getOrderInfoUrl;

    public String getGetOrderInfoUrl() {
        return getOrderInfoUrl;
    }
}
