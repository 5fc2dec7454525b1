/*
 * Mutable record of one setting row: ids for the row, its creator, a delete user and its owner,
 * plus the owner type, the SSID and a creation Timestamp, each with a plain getter and setter.
 */
package com.taltevo.rest.wifi;

import java.sql.Timestamp;

public class WifiSettingDTO {
    /**
     * getCreateTime and setCreateTime pass the Timestamp reference through unchanged, and
     * java.sql.Timestamp is mutable, so caller and DTO share one object.
     */
    private Timestamp createTime;
    private Long creatorUid;
    private Long deleteUid;
    private Long id;
    private Long ownerId;
    private String ownerType;
    private String ssid;

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Long getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(Long creatorUid) {
        this.creatorUid = creatorUid;
    }

    public Long getDeleteUid() {
        return deleteUid;
    }

    public void setDeleteUid(Long deleteUid) {
        this.deleteUid = deleteUid;
    }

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

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
