/*
 * Describes one community: its id, name, type code, address, city by name and by id, and the ids
 * of two forums. id, name, communityType, cityName and cityId have setters, while address,
 * defaultForumId and feedbackForumId can only be read, so code that builds this object cannot fill
 * those three through it.
 */
package com.taltevo.rest.address;

public class CommunityDTO {
    private Long id;
    private String name;
    /**
     * Boxed Byte, so an unset type reads as null rather than 0.
     */
    private Byte communityType;
    private String address;
    private String cityName;
    private Long cityId;
    private Long defaultForumId;
    private Long feedbackForumId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Byte getCommunityType() {
        return communityType;
    }

    public void setCommunityType(Byte communityType) {
        this.communityType = communityType;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public Long getDefaultForumId() {
        return defaultForumId;
    }

    public Long getFeedbackForumId() {
        return feedbackForumId;
    }
}
