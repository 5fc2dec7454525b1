/*
 * One enterprise entry application as listed: building and apartment, enterprise, applicant,
 * contact, description, creation time, id and a status byte. Status is the only field with a
 * setter.
 */
package com.taltevo.rest.techpark.expansion;

public class EnterpriseApplyEntryDTO {
    private String buildingName;
    private String apartmentName;
    /**
     * status holds a byte code that ApplyEntryStatus.fromType maps to INVALID, PROCESSING or
     * RESIDED_IN, or to null when nothing matches.
     */
    private Byte status;
    private String enterpriseName;
    private String applyContact;
    /**
     * createTime is a Long rather than a date type.
     */
    private Long createTime;
    private String applyUserName;
    private String description;
    private Long id;

    public String getBuildingName() {
        return buildingName;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getApplyContact() {
        return applyContact;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }
}
