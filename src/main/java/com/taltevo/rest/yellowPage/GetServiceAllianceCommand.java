/*
 * Write-only holder of an owner id and type plus a Long type, with no getters.
 */
package com.taltevo.rest.yellowPage;

public class GetServiceAllianceCommand {
    private Long ownerId;
    private String ownerType;
    private Long type;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setType(Long type) {
        this.type = type;
    }
}
