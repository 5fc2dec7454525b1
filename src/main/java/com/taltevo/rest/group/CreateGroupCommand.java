/*
 * Set-only request describing a new group: its name, avatar, description and description type,
 * tag, category, phone number, namespace, visibility settings, join and posting policies, and club
 * type. Most choices are raw Byte or Integer codes, and every field is null until its setter runs.
 * ClubType.fromCode can map clubType back to a constant: 1 gives GUILD, and an unknown byte gives
 * null.
 */
package com.taltevo.rest.group;

public class CreateGroupCommand {
    private Byte privateFlag;
    /**
     * The visible region is split into a type and an id, and nothing here checks that both are set
     * together.
     */
    private Byte visibleRegionType;
    private Long visibleRegionId;
    private Integer namespaceId;
    private String name;
    private String avatar;
    private Long categoryId;
    private String description;
    private String tag;
    /**
     * The visibility scope pairs a Byte kind with a Long id, like the visible region fields, and
     * the pair is not checked here either.
     */
    private Byte visibilityScope;
    private Long visibilityScopeId;
    private Byte postFlag;
    /**
     * The join policy is an Integer rather than a Byte, unlike the other flag and policy codes in
     * this class.
     */
    private Integer joinPolicy;
    private Byte clubType;
    private Byte touristPostPolicy;
    private String phoneNumber;
    private Byte descriptionType;

    public void setPrivateFlag(Byte privateFlag) {
        this.privateFlag = privateFlag;
    }

    public void setVisibleRegionType(Byte visibleRegionType) {
        this.visibleRegionType = visibleRegionType;
    }

    public void setVisibleRegionId(Long visibleRegionId) {
        this.visibleRegionId = visibleRegionId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVisibilityScope(Byte visibilityScope) {
        this.visibilityScope = visibilityScope;
    }

    public void setVisibilityScopeId(Long visibilityScopeId) {
        this.visibilityScopeId = visibilityScopeId;
    }

    public void setPostFlag(Byte postFlag) {
        this.postFlag = postFlag;
    }

    public void setJoinPolicy(Integer joinPolicy) {
        this.joinPolicy = joinPolicy;
    }

    /**
     * Stores the raw byte without checking it against ClubType, so an unmatched value is kept as
     * given.
     */
    public void setClubType(Byte clubType) {
        this.clubType = clubType;
    }

    public void setTouristPostPolicy(Byte touristPostPolicy) {
        this.touristPostPolicy = touristPostPolicy;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDescriptionType(Byte descriptionType) {
        this.descriptionType = descriptionType;
    }
}
