/*
 * Set-only request holder for an identifier string and a region code, stored as given with no
 * checks.
 */
package com.taltevo.rest.user;

public class ResendVerificationCodeByIdentifierCommand {
    private String identifier;
    private Integer regionCode;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRegionCode(Integer regionCode) {
        this.regionCode = regionCode;
    }
}
