/*
 * Carries just a building name, read through a single getter.
 */
package com.taltevo.rest.address;

public class BuildingDTO {
    private String buildingName;

    public String getBuildingName() {
        return buildingName;
    }
}
