/*
 * Holds each field of a reminder write as a boxed value with a getter and a setter, so any of them
 * may be null and none is checked.
 */
package com.taltevo.rest.remind;

/**
 * Creates a reminder (no id) or changes one.
 */
public class CreateOrUpdateRemindCommand {
    private Long id;
    private Long ownerId;
    private String planDescription;
    /**
     * A Long, not a date type, and this class fixes no unit or zone for it.
     */
    private Long planDate;
    /**
     * A raw Byte. RemindRepeatType holds NONE as 0, but this field is not bound to that enum.
     */
    private Byte repeatType;
    private Long remindCategoryId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public Long getPlanDate() {
        return planDate;
    }

    public void setPlanDate(Long planDate) {
        this.planDate = planDate;
    }

    public Byte getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(Byte repeatType) {
        this.repeatType = repeatType;
    }

    public Long getRemindCategoryId() {
        return remindCategoryId;
    }

    public void setRemindCategoryId(Long remindCategoryId) {
        this.remindCategoryId = remindCategoryId;
    }
}
