/*
 * Write-only request holder of an owner id and owner type with an SSID string; no getters are
 * defined.
 */
package com.taltevo.rest.wifi;

public class VerifyWifiCommand {
    private Long ownerId;
    private String ownerType;
    private String ssid;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
