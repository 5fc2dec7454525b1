/*
 * Read-only shop detail made entirely of strings: the shop's name, type, description, avatar url,
 * contact phone and business hours, and the building and apartment names where it sits. No field
 * is numeric or structured, so hours and phone reach callers as free text.
 */
package com.taltevo.rest.community_map;

public class CommunityMapShopDetailDTO {
    private String apartmentName;
    private String buildingName;
    private String businessHours;
    private String contactPhone;
    private String description;
    private String shopAvatarUrl;
    private String shopName;
    private String shopType;

    public String getApartmentName() {
        return apartmentName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getDescription() {
        return description;
    }

    public String getShopAvatarUrl() {
        return shopAvatarUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopType() {
        return shopType;
    }
}
