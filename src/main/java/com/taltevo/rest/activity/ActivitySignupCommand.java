/*
 * Set-only signup request for one activity. It carries adult and child counts and the signer's
 * real name, phone, email and position. It also names an organization by both id and name. Nothing
 * here checks the counts, so zero, negative or null counts are passed on as given.
 */
package com.taltevo.rest.activity;

public class ActivitySignupCommand {
    private Long activityId;
    private Integer adultCount;
    private Integer childCount;
    private String email;
    private Long organizationId;
    private String organizationName;
    /**
     * Phone is a single String here, while ActivityMemberDTO reports a list of phone strings.
     */
    private String phone;
    private String position;
    private String realName;

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setAdultCount(Integer adultCount) {
        this.adultCount = adultCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
