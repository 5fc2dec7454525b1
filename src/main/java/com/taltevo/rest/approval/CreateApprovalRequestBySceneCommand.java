/*
 * Mutable request bean for raising an approval request within a scene; every field has a getter
 * and a setter, and all are boxed, so a field that is never set reads back as null.
 */
package com.taltevo.rest.approval;

/**
 * Asks for leave (with its category), overtime, or a fix of a day's punch (punchDate, punchIntervalNo).
 */
public class CreateApprovalRequestBySceneCommand {
    private String sceneToken;
    /**
     * Byte code for the kind of request, which decides which of the fields below the caller fills
     * in.
     */
    private Byte approvalType;
    private Long categoryId;
    /**
     * timeFrom and timeTo are plain Longs; this class fixes no unit and does not check that
     * timeFrom comes before timeTo.
     */
    private Long timeFrom;
    private Long timeTo;
    private Long punchDate;
    private Integer punchIntervalNo;
    /**
     * Free-text reason; no length or emptiness check is made here.
     */
    private String reason;

    public String getSceneToken() {
        return sceneToken;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public Byte getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(Byte approvalType) {
        this.approvalType = approvalType;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(Long timeFrom) {
        this.timeFrom = timeFrom;
    }

    public Long getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Long timeTo) {
        this.timeTo = timeTo;
    }

    public Long getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(Long punchDate) {
        this.punchDate = punchDate;
    }

    public Integer getPunchIntervalNo() {
        return punchIntervalNo;
    }

    public void setPunchIntervalNo(Integer punchIntervalNo) {
        this.punchIntervalNo = punchIntervalNo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
