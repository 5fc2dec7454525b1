/*
 * Getter-only recharge rate: name, token, month count, and current and original BigDecimal prices.
 * Compare the two prices with compareTo, because equals also compares scale, so 10.0 and 10.00
 * differ.
 */
package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class ParkingRechargeRateDTO {
    private BigDecimal price;
    private String rateName;
    private BigDecimal originalPrice;
    private String rateToken;
    private Integer monthCount;

    public BigDecimal getPrice() {
        return price;
    }

    public String getRateName() {
        return rateName;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public String getRateToken() {
        return rateToken;
    }

    public Integer getMonthCount() {
        return monthCount;
    }
}
