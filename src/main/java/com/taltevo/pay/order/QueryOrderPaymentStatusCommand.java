/*
 * Holds an order's commit token, nonce and timestamp together with a query signature, for asking
 * that order's payment status. It repeats the commit fields of PayOrderCommand but has no payment
 * type or parameter map, and every field is set-only.
 */
package com.taltevo.pay.order;

public class QueryOrderPaymentStatusCommand {
    private String orderCommitNonce;
    private Long orderCommitTimestamp;
    private String orderCommitToken;
    private String querySignature;

    public void setOrderCommitNonce(String orderCommitNonce) {
        this.orderCommitNonce = orderCommitNonce;
    }

    public void setOrderCommitTimestamp(Long orderCommitTimestamp) {
        this.orderCommitTimestamp = orderCommitTimestamp;
    }

    public void setOrderCommitToken(String orderCommitToken) {
        this.orderCommitToken = orderCommitToken;
    }

    public void setQuerySignature(String querySignature) {
        this.querySignature = querySignature;
    }
}
