/*
 * Named price package with a single name field, exposed through a getter.
 */
package com.taltevo.rest.rentalv2;

public class SitePricePackageDTO {
    private String name;

    public String getName() {
        return name;
    }
}
