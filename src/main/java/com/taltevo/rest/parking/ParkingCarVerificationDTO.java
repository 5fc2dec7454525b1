/*
 * Getter-only view of one plate verification request: requester, owner contact, identity card,
 * flow case id, status and attachments. Every field is a boxed type, String or list with no
 * setter, so callers must handle null for each.
 */
package com.taltevo.rest.parking;

import java.util.List;

public class ParkingCarVerificationDTO {
    private Long parkingLotId;
    private Long id;
    private String plateNumber;
    private String plateOwnerName;
    private String requestorEnterpriseName;
    private String plateOwnerPhone;
    private Long createTime;
    private Long flowCaseId;
    private Byte status;
    private List<ParkingAttachmentDTO> attachments;
    private String identityCard;

    public Long getParkingLotId() {
        return parkingLotId;
    }

    public Long getId() {
        return id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getPlateOwnerName() {
        return plateOwnerName;
    }

    public String getRequestorEnterpriseName() {
        return requestorEnterpriseName;
    }

    public String getPlateOwnerPhone() {
        return plateOwnerPhone;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getFlowCaseId() {
        return flowCaseId;
    }

    /**
     * ParkingCarVerificationStatus.fromCode maps 0 to 3 to UN_AUTHORIZED, AUDITING, FAILED and
     * SUCCEED; other values and null give null.
     */
    public Byte getStatus() {
        return status;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show in later calls.
     */
    public List<ParkingAttachmentDTO> getAttachments() {
        return attachments;
    }

    public String getIdentityCard() {
        return identityCard;
    }
}
