/*
 * Describes a created order to the caller: order number, name, description and a BigDecimal
 * amount, plus signature, app key, Long timestamp and Integer random number fields. It declares
 * getters only, with no setter or constructor, so every field reads as null unless filled by other
 * means.
 */
package com.taltevo.rest.organization.pm;

import java.math.BigDecimal;

public class OrganizationOrderDTO {
    private String orderNo;
    private String name;
    private String description;
    private BigDecimal amount;
    private String signature;
    private String appKey;
    private Long timestamp;
    private Integer randomNum;

    public String getOrderNo() {
        return orderNo;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getSignature() {
        return signature;
    }

    public String getAppKey() {
        return appKey;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getRandomNum() {
        return randomNum;
    }
}
