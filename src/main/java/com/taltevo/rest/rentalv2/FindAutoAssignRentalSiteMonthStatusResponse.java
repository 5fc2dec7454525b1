/*
 * Month status result for auto-assigned sites: day entries typed RentalSiteNumberDayRulesDTO, a
 * list of site names, a Byte discount type, and BigDecimal full and cut prices. The year and
 * month-by-week results share this exact shape.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;
import java.util.List;

public class FindAutoAssignRentalSiteMonthStatusResponse {
    private List<RentalSiteNumberDayRulesDTO> siteDays;
    private List<String> siteNames;
    private Byte discountType;
    private BigDecimal fullPrice;
    private BigDecimal cutPrice;

    public List<RentalSiteNumberDayRulesDTO> getSiteDays() {
        return siteDays;
    }

    public List<String> getSiteNames() {
        return siteNames;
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
