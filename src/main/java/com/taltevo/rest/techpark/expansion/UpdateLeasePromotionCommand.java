/*
 * Gathers the fields of a lease promotion under an id: building, rent areas, contacts,
 * description, entry time and flag, address, orientation, rent amount, attachments, house resource
 * type and poster URI. Every field is filled through a setter, and none is read back in this
 * class.
 */
package com.taltevo.rest.techpark.expansion;

import java.math.BigDecimal;
import java.util.List;

public class UpdateLeasePromotionCommand {
    private Long buildingId;
    private String buildingName;
    private String rentAreas;
    private String contacts;
    private String contactPhone;
    private String description;
    /**
     * enterTime and enterTimeFlag are separate fields, and nothing here ties them together, so a
     * caller sets each one on its own.
     */
    private Long enterTime;
    private Long addressId;
    private String orientation;
    /**
     * BigDecimal keeps the rent amount as an exact decimal, so a value such as 12.50 is not
     * rounded as a double could be.
     */
    private BigDecimal rentAmount;
    /**
     * setAttachments stores the list reference it is given, not a copy, so later changes to that
     * list show through this field.
     */
    private List<BuildingForRentAttachmentDTO> attachments;
    private String houseResourceType;
    private Long id;
    private Byte enterTimeFlag;
    private String posterUri;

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

    public void setHouseResourceType(String houseResourceType) {
        this.houseResourceType = houseResourceType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setEnterTimeFlag(Byte enterTimeFlag) {
        this.enterTimeFlag = enterTimeFlag;
    }

    public void setPosterUri(String posterUri) {
        this.posterUri = posterUri;
    }
}
