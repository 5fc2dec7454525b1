/*
 * One payment option: a Byte payment type, its PaymentParamsDTO and an extendInfo string, all
 * read-only here.
 */
package com.taltevo.rest.order;

public class PayMethodDTO {
    private String extendInfo;
    private PaymentParamsDTO paymentParams;
    private Byte paymentType;

    public String getExtendInfo() {
        return extendInfo;
    }

    public PaymentParamsDTO getPaymentParams() {
        return paymentParams;
    }

    public Byte getPaymentType() {
        return paymentType;
    }
}
