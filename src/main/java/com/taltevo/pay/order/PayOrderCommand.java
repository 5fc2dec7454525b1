/*
 * Collects the inputs of a payment request: a commit token, nonce, timestamp and signature, a Byte
 * payment type code and a map of string parameters. Every field is set-only, since the class
 * offers no getters. The map reference is stored as passed, so later changes the caller makes to
 * that map show through here.
 */
package com.taltevo.pay.order;

import java.util.Map;

public class PayOrderCommand {
    private String commitSignature;
    private String orderCommitNonce;
    private Long orderCommitTimestamp;
    private String orderCommitToken;
    private Map<String, String> paymentParams;
    private Byte paymentType;

    public void setCommitSignature(String commitSignature) {
        this.commitSignature = commitSignature;
    }

    public void setOrderCommitNonce(String orderCommitNonce) {
        this.orderCommitNonce = orderCommitNonce;
    }

    public void setOrderCommitTimestamp(Long orderCommitTimestamp) {
        this.orderCommitTimestamp = orderCommitTimestamp;
    }

    public void setOrderCommitToken(String orderCommitToken) {
        this.orderCommitToken = orderCommitToken;
    }

    public void setPaymentParams(Map<String, String> paymentParams) {
        this.paymentParams = paymentParams;
    }

    public void setPaymentType(Byte paymentType) {
        this.paymentType = paymentType;
    }
}
