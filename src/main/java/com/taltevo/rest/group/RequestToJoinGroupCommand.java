/*
 * Gathers what a join request carries: the target group, an inviter id, a request text and an
 * avatar, then the applicant's name, phone, email, organization name, registered capital and
 * industry type. The applicant fields share their names with fields of GuildApplyDTO. Every field
 * is filled through its own setter and stays null until set.
 */
package com.taltevo.rest.group;

public class RequestToJoinGroupCommand {
    private Long groupId;
    private Long inviterId;
    private String requestText;
    private String avatar;
    private String name;
    private String phone;
    private String email;
    private String organizationName;
    /**
     * Kept as a String, so any numeric format is left to the code that reads it.
     */
    private String registeredCapital;
    private String industryType;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setInviterId(Long inviterId) {
        this.inviterId = inviterId;
    }

    public void setRequestText(String requestText) {
        this.requestText = requestText;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setRegisteredCapital(String registeredCapital) {
        this.registeredCapital = registeredCapital;
    }

    public void setIndustryType(String industryType) {
        this.industryType = industryType;
    }
}
