/*
 * Request for hotlines: an owner id, an owner type string and a Byte service type, each set
 * through a setter.
 */
package com.taltevo.rest.servicehotline;

public class GetHotlineListCommand {
    private Long ownerId;
    private String ownerType;
    private Byte serviceType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setServiceType(Byte serviceType) {
        this.serviceType = serviceType;
    }
}
