/*
 * For one date, lists the rules per site number; each RentalSiteNumberRuleDTO nests its own
 * RentalSiteRulesDTO list.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class RentalSiteNumberDayRulesDTO {
    private List<RentalSiteNumberRuleDTO> siteNumbers;
    private Long rentalDate;

    public List<RentalSiteNumberRuleDTO> getSiteNumbers() {
        return siteNumbers;
    }

    public Long getRentalDate() {
        return rentalDate;
    }
}
