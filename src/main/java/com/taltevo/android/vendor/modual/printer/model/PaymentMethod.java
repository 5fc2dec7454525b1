/*
 * Holds the payment method's label and the paid amount, both as strings with getters only.
 */
package com.taltevo.android.vendor.modual.printer.model;

/**
 * How the order was paid.
 */
public class PaymentMethod {
    private String method;
    private String money;

    public String getMethod() {
        return method;
    }

    public String getMoney() {
        return money;
    }
}
