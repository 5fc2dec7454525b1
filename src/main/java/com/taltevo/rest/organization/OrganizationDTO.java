/*
 * Mutable organization record that can nest: childrens holds further OrganizationDTO nodes, so one
 * value can carry a whole subtree. Alongside identity and hierarchy fields (id, name, parent id
 * and name, path, level) it carries type, group, community, forum, location and manager-flag data.
 * Id, member status, children, name, parent id, parent name and path have both getters and
 * setters; directlyEnterpriseId and groupType have setters only; the remaining fields are
 * read-only here.
 */
package com.taltevo.rest.organization;

import java.util.ArrayList;

public class OrganizationDTO {
    private Long id;
    /**
     * Byte code that may be null; OrganizationMemberStatus names 1, 2 and 3.
     */
    private Byte memberStatus;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList; a node may
     * hold null or an empty list, and the setter stores the reference it receives.
     */
    private ArrayList<OrganizationDTO> childrens;
    private String name;
    private Long parentId;
    private String parentName;
    /**
     * Plain text, with no check here that it agrees with parentId or level.
     */
    private String path;
    private Integer level;
    private Byte organizationType;
    private String description;
    private Long groupId;
    private String displayName;
    private String communityName;
    private Long communityId;
    private Long defaultForumId;
    private String address;
    private String provinceName;
    private String cityName;
    private String areaName;
    private Byte managerFlag;
    private Long directlyEnterpriseId;
    private Byte groupType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(Byte memberStatus) {
        this.memberStatus = memberStatus;
    }

    public ArrayList<OrganizationDTO> getChildrens() {
        return childrens;
    }

    public void setChildrens(ArrayList<OrganizationDTO> childrens) {
        this.childrens = childrens;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getLevel() {
        return level;
    }

    public Byte getOrganizationType() {
        return organizationType;
    }

    public String getDescription() {
        return description;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public Long getCommunityId() {
        return communityId;
    }

    public Long getDefaultForumId() {
        return defaultForumId;
    }

    public String getAddress() {
        return address;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public Byte getManagerFlag() {
        return managerFlag;
    }

    public void setDirectlyEnterpriseId(Long directlyEnterpriseId) {
        this.directlyEnterpriseId = directlyEnterpriseId;
    }

    public void setGroupType(Byte groupType) {
        this.groupType = groupType;
    }
}
