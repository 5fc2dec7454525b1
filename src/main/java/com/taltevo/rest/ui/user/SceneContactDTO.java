/*
 * Read-only contact record: phone, name, contact id, user id, detail id, avatar, department name,
 * job position, and two boxed Byte flags for visibility and admin status. Job position and
 * department are single strings here, while SceneContactV2DTO holds both as OrganizationDTO lists.
 * Every getter returns null on a default-constructed instance.
 */
package com.taltevo.rest.ui.user;

public class SceneContactDTO {
    private String contactPhone;
    private String contactName;
    private Long contactId;
    private Long userId;
    private Long detailId;
    private String contactAvatar;
    private String departmentName;
    private String jobPosition;
    private Byte visibleFlag;
    private Byte isAdmin;

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactName() {
        return contactName;
    }

    public Long getContactId() {
        return contactId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getDetailId() {
        return detailId;
    }

    public String getContactAvatar() {
        return contactAvatar;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public Byte getVisibleFlag() {
        return visibleFlag;
    }

    public Byte getIsAdmin() {
        return isAdmin;
    }
}
