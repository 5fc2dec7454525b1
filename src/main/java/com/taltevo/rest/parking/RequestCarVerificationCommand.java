/*
 * A caller fills this command through setters to request verification of a plate. It holds owner
 * and lot ids, requesting enterprise, plate, owner contact, attachments, request type and owner
 * type. Setters store values as given, with no checks, so null or empty input passes through
 * unchanged.
 */
package com.taltevo.rest.parking;

import java.util.List;

public class RequestCarVerificationCommand {
    private Long ownerId;
    private Long parkingLotId;
    private Long requestorEnterpriseId;
    private String requestorEnterpriseName;
    private String plateNumber;
    private String plateOwnerName;
    private String plateOwnerPhone;
    private List<AttachmentDescriptor> attachments;
    private Byte requestType;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setRequestorEnterpriseId(Long requestorEnterpriseId) {
        this.requestorEnterpriseId = requestorEnterpriseId;
    }

    public void setRequestorEnterpriseName(String requestorEnterpriseName) {
        this.requestorEnterpriseName = requestorEnterpriseName;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setPlateOwnerName(String plateOwnerName) {
        this.plateOwnerName = plateOwnerName;
    }

    public void setPlateOwnerPhone(String plateOwnerPhone) {
        this.plateOwnerPhone = plateOwnerPhone;
    }

    /**
     * Stores the caller's list reference, so later changes to that list appear here.
     */
    public void setAttachments(List<AttachmentDescriptor> attachments) {
        this.attachments = attachments;
    }

    /**
     * Takes a Byte; ParkingCarVerificationType.getCode() returns a byte that autoboxes, so
     * AUTHORIZED passes 1.
     */
    public void setRequestType(Byte requestType) {
        this.requestType = requestType;
    }

    /**
     * ParkingOwnerType.COMMUNITY.getCode() is the shown String that fits here.
     */
    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
