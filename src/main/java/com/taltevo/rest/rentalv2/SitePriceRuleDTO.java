/*
 * A price rule with a Byte price type, a Byte rental type code, display text and a list of named
 * SitePricePackageDTO packages, all getter-only.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class SitePriceRuleDTO {
    private Byte priceType;
    private List<SitePricePackageDTO> pricePackages;
    /**
     * If this holds one of the RentalType codes, RentalType.fromCode decodes it.
     */
    private Byte rentalType;
    private String priceStr;

    public Byte getPriceType() {
        return priceType;
    }

    public List<SitePricePackageDTO> getPricePackages() {
        return pricePackages;
    }

    public Byte getRentalType() {
        return rentalType;
    }

    public String getPriceStr() {
        return priceStr;
    }
}
