/*
 * Read-only address entry: an address id, the address text, and building and apartment names.
 */
package com.taltevo.rest.organization;

public class OrgAddressDTO {
    private String address;
    private Long addressId;
    private String buildingName;
    private String apartmentName;

    public String getAddress() {
        return address;
    }

    public Long getAddressId() {
        return addressId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getApartmentName() {
        return apartmentName;
    }
}
