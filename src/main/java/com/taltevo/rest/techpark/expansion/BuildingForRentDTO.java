/*
 * Read-only view of one rental listing: building and apartment names, ids, rent area and amount,
 * contacts, entry time, poster URL and attachments. It is the payload type of the create and
 * update lease promotion responses and the element type of ListBuildingForRentResponse. Every
 * field is exposed through a getter only.
 */
package com.taltevo.rest.techpark.expansion;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public class BuildingForRentDTO {
    private String buildingName;
    private String apartmentName;
    private Long addressId;
    private Long id;
    private String posterUrl;
    private String rentPosition;
    private String rentAreas;
    private String description;
    /**
     * rentAmount is a BigDecimal, so amounts keep exact decimal digits; the unit is kept apart in
     * its own String.
     */
    private BigDecimal rentAmount;
    private String unit;
    private String houseResourceType;
    private String orientation;
    private String contacts;
    private String contactPhone;
    /**
     * enterTime is a java.sql.Timestamp here, whereas CreateLeasePromotionCommand sends enterTime
     * as a Long.
     */
    private Timestamp enterTime;
    private Long buildingId;
    private Byte enterTimeFlag;
    /**
     * getAttachments returns the stored list reference, which may be null.
     */
    private List<BuildingForRentAttachmentDTO> attachments;

    public String getBuildingName() {
        return buildingName;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public Long getAddressId() {
        return addressId;
    }

    public Long getId() {
        return id;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getRentPosition() {
        return rentPosition;
    }

    public String getRentAreas() {
        return rentAreas;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getRentAmount() {
        return rentAmount;
    }

    public String getUnit() {
        return unit;
    }

    public String getHouseResourceType() {
        return houseResourceType;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getContacts() {
        return contacts;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public Timestamp getEnterTime() {
        return enterTime;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public Byte getEnterTimeFlag() {
        return enterTimeFlag;
    }

    public List<BuildingForRentAttachmentDTO> getAttachments() {
        return attachments;
    }
}
