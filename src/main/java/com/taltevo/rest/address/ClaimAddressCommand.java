/*
 * Write-only request for claiming an address: setters fill the community id, building name and
 * apartment name, plus replacedAddressId and historyId. Every field is a reference type, so a
 * setter left uncalled leaves its field null.
 */
package com.taltevo.rest.address;

public class ClaimAddressCommand {
    private Long replacedAddressId;
    private Long communityId;
    private String buildingName;
    private String apartmentName;
    private Long historyId;

    public void setReplacedAddressId(Long replacedAddressId) {
        this.replacedAddressId = replacedAddressId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }
}
