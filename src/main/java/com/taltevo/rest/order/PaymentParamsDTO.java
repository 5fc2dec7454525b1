/*
 * Read-only pair of an account string and a pay type string.
 */
package com.taltevo.rest.order;

public class PaymentParamsDTO {
    private String acct;
    private String payType;

    public String getAcct() {
        return acct;
    }

    public String getPayType() {
        return payType;
    }
}
