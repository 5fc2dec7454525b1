/*
 * Write-only request for a service address in a region, together with a contact given by a type
 * code, a token and a name. Each value is stored by its own setter, and any left unset stays null.
 */
package com.taltevo.rest.address;

public class CreateServiceAddressCommand {
    private Long regionId;
    private String address;
    private Byte contactType;
    private String contactToken;
    private String contactName;

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactType(Byte contactType) {
        this.contactType = contactType;
    }

    public void setContactToken(String contactToken) {
        this.contactToken = contactToken;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
}
