/*
 * Month status result for a rental site, with RentalSiteDayRulesDTO day entries, a Byte discount
 * type, and BigDecimal full and cut prices; unlike the auto-assign month result it carries no site
 * names.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;
import java.util.List;

public class FindRentalSiteMonthStatusCommandResponse {
    private List<RentalSiteDayRulesDTO> siteDays;
    private Byte discountType;
    private BigDecimal fullPrice;
    private BigDecimal cutPrice;

    public List<RentalSiteDayRulesDTO> getSiteDays() {
        return siteDays;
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
