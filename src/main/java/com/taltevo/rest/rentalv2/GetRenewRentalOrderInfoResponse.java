/*
 * Result of three values, each read through a getter with no setter beside it: an end time as a
 * Long, an amount kept as BigDecimal so decimals stay exact, and a cell count.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;

public class GetRenewRentalOrderInfoResponse {
    private Long endTime;
    private BigDecimal amount;
    private Double cellCount;

    public Long getEndTime() {
        return endTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Double getCellCount() {
        return cellCount;
    }
}
