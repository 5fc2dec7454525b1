/*
 * Holds one address as a client sees it: apartment and building names, the address id and building
 * id, the address text and a floor area, all read through getters only. areaSize is a boxed Double
 * and may be null.
 */
package com.taltevo.rest.address;

public class AddressDTO {
    private String apartmentName;
    private String address;
    private Long id;
    private String buildingName;
    private Double areaSize;
    private Long buildingId;

    public String getApartmentName() {
        return apartmentName;
    }

    public String getAddress() {
        return address;
    }

    public Long getId() {
        return id;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public Double getAreaSize() {
        return areaSize;
    }

    public Long getBuildingId() {
        return buildingId;
    }
}
