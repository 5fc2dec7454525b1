/*
 * Read-only view of a family record: its community, address, building, apartment, city and
 * membership details, plus display fields such as the avatar and member count.
 */
package com.taltevo.rest.family;

public class FamilyDTO {
    private String communityName;
    /**
     * Count of members as a boxed Long; null if the payload lacks it.
     */
    private Long memberCount;
    private String avatarUrl;
    private Long id;
    /**
     * Membership status as a Byte code, not an enum.
     */
    private Byte membershipStatus;
    private Long addressId;
    private Long communityId;
    private String buildingName;
    private String apartmentName;
    private String displayName;
    /**
     * Address as a single String, kept alongside the separate addressId, buildingName and
     * apartmentName fields.
     */
    private String address;
    private Long cityId;
    private String cityName;
    /**
     * Forum id kept per family and returned by getFeedbackForumId.
     */
    private Long feedbackForumId;

    public String getCommunityName() {
        return communityName;
    }

    public Long getMemberCount() {
        return memberCount;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Long getId() {
        return id;
    }

    public Byte getMembershipStatus() {
        return membershipStatus;
    }

    public Long getAddressId() {
        return addressId;
    }

    public Long getCommunityId() {
        return communityId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAddress() {
        return address;
    }

    public Long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Long getFeedbackForumId() {
        return feedbackForumId;
    }
}
