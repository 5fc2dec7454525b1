/*
 * Building id and name; only the name has a setter, so the id stays null unless filled
 * reflectively.
 */
package com.taltevo.rest.community;

public class BuildingDTO {
    private String buildingName;
    private Long id;

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public Long getId() {
        return id;
    }
}
