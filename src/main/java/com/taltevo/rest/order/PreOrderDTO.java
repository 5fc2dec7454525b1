/*
 * Result of a pre-order step: the order id, fields named for an order commit (URL, token, nonce,
 * timestamp), and a list of PayMethodDTO options.
 */
package com.taltevo.rest.order;

import java.util.List;

public class PreOrderDTO {
    private String orderCommitNonce;
    private Long orderCommitTimestamp;
    private String orderCommitToken;
    private String orderCommitUrl;
    private Long orderId;
    /**
     * One PayMethodDTO per payment choice; the list may be null or empty.
     */
    private List<PayMethodDTO> payMethod;

    public String getOrderCommitNonce() {
        return orderCommitNonce;
    }

    public Long getOrderCommitTimestamp() {
        return orderCommitTimestamp;
    }

    public String getOrderCommitToken() {
        return orderCommitToken;
    }

    public String getOrderCommitUrl() {
        return orderCommitUrl;
    }

    public Long getOrderId() {
        return orderId;
    }

    public List<PayMethodDTO> getPayMethod() {
        return payMethod;
    }
}
