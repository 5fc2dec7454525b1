/*
 * Gathers a group's editable settings in one command keyed by groupId, with one setter per field.
 * Every field is a boxed type, so any field left unset stays null instead of taking a zero
 * default.
 */
package com.taltevo.rest.group;

public class UpdateGroupCommand {
    /**
     * visibilityScope is a byte code and visibilityScopeId a separate id; they are stored
     * independently, and nothing here ties one to the other.
     */
    private Byte visibilityScope;
    private Long visibilityScopeId;
    private Long groupId;
    private String avatar;
    private String name;
    private String description;
    private Long categoryId;
    private String tag;
    /**
     * joinPolicy is an Integer while touristPostPolicy and descriptionType are Bytes, so a
     * TouristPostPolicyFlag code such as INTERACT's 1 can be passed to setTouristPostPolicy after
     * boxing.
     */
    private Integer joinPolicy;
    private Byte touristPostPolicy;
    private Byte descriptionType;
    private String phoneNumber;

    public void setVisibilityScope(Byte visibilityScope) {
        this.visibilityScope = visibilityScope;
    }

    public void setVisibilityScopeId(Long visibilityScopeId) {
        this.visibilityScopeId = visibilityScopeId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setJoinPolicy(Integer joinPolicy) {
        this.joinPolicy = joinPolicy;
    }

    public void setTouristPostPolicy(Byte touristPostPolicy) {
        this.touristPostPolicy = touristPostPolicy;
    }

    public void setDescriptionType(Byte descriptionType) {
        this.descriptionType = descriptionType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
