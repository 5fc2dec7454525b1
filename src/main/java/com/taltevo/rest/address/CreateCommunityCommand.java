/*
 * Write-only request to create a community from a city id, a name and an address string; it has
 * setters and no getters.
 */
package com.taltevo.rest.address;

public class CreateCommunityCommand {
    private Long cityId;
    private String name;
    private String address;

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
