/*
 * Read-only order payload: order number and type, subject, body and total fee, plus app key,
 * timestamp, random number and signature fields.
 */
package com.taltevo.rest.order;

import java.math.BigDecimal;

public class CommonOrderDTO {
    private String appKey;
    private String body;
    private String orderNo;
    private String orderType;
    private Integer randomNum;
    private String signature;
    private String subject;
    /**
     * Boxed Long that may be null; this class fixes no unit for it.
     */
    private Long timestamp;
    /**
     * BigDecimal keeps the fee's exact decimal value, so 0.10 stays 0.10 rather than a binary
     * approximation.
     */
    private BigDecimal totalFee;

    public String getAppKey() {
        return appKey;
    }

    public String getBody() {
        return body;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderType() {
        return orderType;
    }

    public Integer getRandomNum() {
        return randomNum;
    }

    public String getSignature() {
        return signature;
    }

    public String getSubject() {
        return subject;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }
}
