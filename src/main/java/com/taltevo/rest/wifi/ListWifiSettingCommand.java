/*
 * Write-only query holder naming an owner by id and type string plus a Long page anchor; unset
 * fields stay null.
 */
package com.taltevo.rest.wifi;

public class ListWifiSettingCommand {
    private Long ownerId;
    private String ownerType;
    private Long pageAnchor;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }
}
