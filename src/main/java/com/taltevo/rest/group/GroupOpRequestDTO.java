/*
 * Describes one request made by a user against a group: the requestor's id, name, avatar URL and
 * comment, the group's id and name, the request's own id, and a status byte that can be changed
 * through its setter.
 */
package com.taltevo.rest.group;

public class GroupOpRequestDTO {
    private Long groupId;
    private Long requestorUid;
    /**
     * GroupOpRequestStatus defines codes 0 to 3 but offers no fromCode, so compare this Byte
     * against getCode() values after a null check.
     */
    private Byte status;
    private String requestorName;
    private String requestorAvatarUrl;
    private String groupName;
    private String requestorComment;
    private Long id;

    public Long getGroupId() {
        return groupId;
    }

    public Long getRequestorUid() {
        return requestorUid;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public String getRequestorName() {
        return requestorName;
    }

    public String getRequestorAvatarUrl() {
        return requestorAvatarUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRequestorComment() {
        return requestorComment;
    }

    public Long getId() {
        return id;
    }
}
