/*
 * Request payload for creating a lease promotion, filled field by field through setters. It names
 * the community, building and address, the rent area and amount, contact details, the entry time
 * and its flag, attachments, category, house resource and rent types, issuer type and a poster
 * URI. No getters are shown.
 */
package com.taltevo.rest.techpark.expansion;

import java.math.BigDecimal;
import java.util.List;

public class CreateLeasePromotionCommand {
    private Long communityId;
    private Long buildingId;
    private String buildingName;
    private String rentAreas;
    private String contacts;
    private String contactPhone;
    private String description;
    /**
     * enterTime is a Long here, unlike the Timestamp in BuildingForRentDTO, so callers pass a
     * numeric time value.
     */
    private Long enterTime;
    private Long addressId;
    private String orientation;
    /**
     * rentAmount is a BigDecimal, so the amount keeps exact decimal digits.
     */
    private BigDecimal rentAmount;
    /**
     * attachments reuses BuildingForRentAttachmentDTO and stores the caller's list reference
     * rather than a copy.
     */
    private List<BuildingForRentAttachmentDTO> attachments;
    private Long categoryId;
    /**
     * houseResourceType and issuerType are plain Strings; HouseResourceType and LeaseIssuerType
     * supply codes such as rent_house and normal_user through getCode.
     */
    private String houseResourceType;
    private String rentType;
    private Byte enterTimeFlag;
    private String issuerType;
    /**
     * The poster is sent here as a URI, while BuildingForRentDTO reads back a posterUrl.
     */
    private String posterUri;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setRentAreas(String rentAreas) {
        this.rentAreas = rentAreas;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnterTime(Long enterTime) {
        this.enterTime = enterTime;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setRentAmount(BigDecimal rentAmount) {
        this.rentAmount = rentAmount;
    }

    public void setAttachments(List<BuildingForRentAttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setHouseResourceType(String houseResourceType) {
        this.houseResourceType = houseResourceType;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public void setEnterTimeFlag(Byte enterTimeFlag) {
        this.enterTimeFlag = enterTimeFlag;
    }

    public void setIssuerType(String issuerType) {
        this.issuerType = issuerType;
    }

    public void setPosterUri(String posterUri) {
        this.posterUri = posterUri;
    }
}
