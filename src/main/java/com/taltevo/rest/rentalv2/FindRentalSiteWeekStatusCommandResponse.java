/*
 * Week status result for a rental site: RentalSiteDayRulesDTO day entries, a list of Long day
 * times, a Byte discount type, and BigDecimal full and cut prices. The dayTimes list sets it apart
 * from the month and year results.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;
import java.util.List;

public class FindRentalSiteWeekStatusCommandResponse {
    private List<RentalSiteDayRulesDTO> siteDays;
    private List<Long> dayTimes;
    private Byte discountType;
    private BigDecimal fullPrice;
    private BigDecimal cutPrice;

    public List<RentalSiteDayRulesDTO> getSiteDays() {
        return siteDays;
    }

    public List<Long> getDayTimes() {
        return dayTimes;
    }

    public Byte getDiscountType() {
        return discountType;
    }

    public BigDecimal getFullPrice() {
        return fullPrice;
    }

    public BigDecimal getCutPrice() {
        return cutPrice;
    }
}
