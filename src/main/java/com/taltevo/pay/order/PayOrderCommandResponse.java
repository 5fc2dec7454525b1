/*
 * Read-only result of a payment request, holding a pay-info string and the payment type code.
 */
package com.taltevo.pay.order;

public class PayOrderCommandResponse {
    private String payInfo;
    private Byte paymentType;

    public String getPayInfo() {
        return payInfo;
    }

    public Byte getPaymentType() {
        return paymentType;
    }
}
