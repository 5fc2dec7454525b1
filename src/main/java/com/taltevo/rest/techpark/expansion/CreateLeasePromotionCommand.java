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
    private Long enterTime;
    private Long addressId;
    private String orientation;
    private BigDecimal rentAmount;
    private List<BuildingForRentAttachmentDTO> attachments;
    private Long categoryId;
    private String houseResourceType;
    private String rentType;
    private Byte enterTimeFlag;
    private String issuerType;
    private String posterUri;

    public Long getCommunityId() {
        return communityId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getRentAreas() {
        return rentAreas;
    }

    public void setRentAreas(String rentAreas) {
        this.rentAreas = rentAreas;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(Long enterTime) {
        this.enterTime = enterTime;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public BigDecimal getRentAmount() {
        return rentAmount;
    }

    public void setRentAmount(BigDecimal rentAmount) {
        this.rentAmount = rentAmount;
    }

    public List<BuildingForRentAttachmentDTO> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<BuildingForRentAttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getHouseResourceType() {
        return houseResourceType;
    }

    public void setHouseResourceType(String houseResourceType) {
        this.houseResourceType = houseResourceType;
    }

    public String getRentType() {
        return rentType;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public Byte getEnterTimeFlag() {
        return enterTimeFlag;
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
