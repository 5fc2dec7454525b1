/*
 * Read-only contact entry: a target id, a contact token, avatar, name and job position, all
 * exposed through getters with no setters.
 */
package com.taltevo.rest.organization;

public class OrganizationContactDTO {
    private Long targetId;
    private String contactToken;
    private String avatar;
    private String contactName;
    private String jobPosition;

    public Long getTargetId() {
        return targetId;
    }

    public String getContactToken() {
        return contactToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContactName() {
        return contactName;
    }

    public String getJobPosition() {
        return jobPosition;
    }
}
