/*
 * Mutable request for one shop's detail, scoped by a namespace id and an owner given as a type
 * string plus an id.
 */
package com.taltevo.rest.community_map;

public class GetCommunityMapShopDetailByIdCommand {
    private Integer namespaceId;
    private String ownerType;
    private Long ownerId;
    /**
     * shopNo is a Long here, while CommunityMapShopDTO carries shopNo as a String, so a value
     * taken from a shop entry must be parsed first.
     */
    private Long shopNo;

    public Integer getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getShopNo() {
        return shopNo;
    }

    public void setShopNo(Long shopNo) {
        this.shopNo = shopNo;
    }
}
