/*
 * Read-only pair of a building name and an apartment name, with no setters.
 */
package com.taltevo.rest.contract;

public class BuildingApartmentDTO {
    private String apartmentName;
    private String buildingName;

    public String getApartmentName() {
        return apartmentName;
    }

    public String getBuildingName() {
        return buildingName;
    }
}
