/*
 * Getter-only quote for an expired card: rate name and token, BigDecimal price, month count and a
 * Long end period. Each getter can return null, and unboxing a null monthCount throws
 * NullPointerException.
 */
package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class ParkingExpiredRechargeInfoDTO {
    private String rateName;
    private BigDecimal price;
    private Long endPeriod;
    private String rateToken;
    private Integer monthCount;

    public String getRateName() {
        return rateName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Long getEndPeriod() {
        return endPeriod;
    }

    public String getRateToken() {
        return rateToken;
    }

    public Integer getMonthCount() {
        return monthCount;
    }
}
