/*
 * Short form of a rental order for listings: a status code, the bill id, custom object text, a
 * BigDecimal total and a creation time. All five are exposed through getters only.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;

public class RentalBriefOrderDTO {
    private Byte status;
    private Long rentalBillId;
    private String customObject;
    private BigDecimal totalAmount;
    private Long createTime;

    public Byte getStatus() {
        return status;
    }

    public Long getRentalBillId() {
        return rentalBillId;
    }

    public String getCustomObject() {
        return customObject;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
