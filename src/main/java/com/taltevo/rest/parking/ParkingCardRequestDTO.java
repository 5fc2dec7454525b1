/*
 * Getter-only record of one parking card application: queue ranking, status, owner and car
 * details, invoice and apartment names, identity card, flow ids and attachments. No setters exist,
 * so values arrive already built and each getter may return null.
 */
package com.taltevo.rest.parking;

import java.util.List;

public class ParkingCardRequestDTO {
    private Long flowCaseId;
    private Integer ranking;
    private String plateNumber;
    private Long createTime;
    private Byte status;
    private List<ParkingAttachmentDTO> attachments;
    private String ownerType;
    private Long ownerId;
    private Long parkingLotId;
    private Long flowId;
    private Long id;
    private String plateOwnerEntperiseName;
    private String cardTypeName;
    private String plateOwnerName;
    private String plateOwnerPhone;
    private String apartmentName;
    private String invoiceName;
    private String carBrand;
    private String carSerieName;
    private String carColor;
    private String identityCard;

    public Long getFlowCaseId() {
        return flowCaseId;
    }

    /**
     * Boxed Integer; unboxing it to an int for sorting or arithmetic throws NullPointerException
     * when no ranking is present.
     */
    public Integer getRanking() {
        return ranking;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * ParkingCardRequestStatus.fromCode maps 0 to 5 to INACTIVE, AUDITING, QUEUEING, PROCESSING,
     * SUCCEED and OPENED; anything else gives null.
     */
    public Byte getStatus() {
        return status;
    }

    /**
     * Hands out the stored list itself, not a copy made here.
     */
    public List<ParkingAttachmentDTO> getAttachments() {
        return attachments;
    }

    /**
     * A free-form String; ParkingOwnerType.COMMUNITY.getCode() gives the one shown value, and
     * comparison should use equals.
     */
    public String getOwnerType() {
        return ownerType;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Long getParkingLotId() {
        return parkingLotId;
    }

    public Long getFlowId() {
        return flowId;
    }

    public Long getId() {
        return id;
    }

    public String getPlateOwnerEntperiseName() {
        return plateOwnerEntperiseName;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public String getPlateOwnerName() {
        return plateOwnerName;
    }

    public String getPlateOwnerPhone() {
        return plateOwnerPhone;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public String getInvoiceName() {
        return invoiceName;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarSerieName() {
        return carSerieName;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getIdentityCard() {
        return identityCard;
    }
}
