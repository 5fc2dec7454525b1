/*
 * Read-only answer to a payment status query, holding one Byte status code.
 */
package com.taltevo.pay.order;

public class QueryOrderPaymentStatusCommandResponse {
    private Byte payStatus;

    public Byte getPayStatus() {
        return payStatus;
    }
}
