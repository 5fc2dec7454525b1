/*
 * Names one apartment and the id of the address it belongs to, read through getters only.
 */
package com.taltevo.rest.address;

public class ApartmentDTO {
    private String apartmentName;
    private Long addressId;

    public String getApartmentName() {
        return apartmentName;
    }

    public Long getAddressId() {
        return addressId;
    }
}
