/*
 * Groups the site rules of one date: a list of RentalSiteRulesDTO plus the rental date as a Long.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class RentalSiteDayRulesDTO {
    private List<RentalSiteRulesDTO> siteRules;
    private Long rentalDate;

    public List<RentalSiteRulesDTO> getSiteRules() {
        return siteRules;
    }

    public Long getRentalDate() {
        return rentalDate;
    }
}
