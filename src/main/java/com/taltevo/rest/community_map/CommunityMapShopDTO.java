/*
 * Read-only shop entry on the community map: name, number, logo, a content type string, a
 * byte-coded shop flag, an app user shop url string and the buildings it sits in.
 */
package com.taltevo.rest.community_map;

import java.util.List;

public class CommunityMapShopDTO {
    private String appUserShopUrl;
    private List<CommunityMapBuildingDTO> buildings;
    private String contentType;
    /**
     * CommunityMapShopFlag defines one code, 0, for this byte; any other value has no matching
     * constant.
     */
    private Byte shopFlag;
    private String shopLogo;
    private String shopName;
    private String shopNo;

    public String getAppUserShopUrl() {
        return appUserShopUrl;
    }

    public List<CommunityMapBuildingDTO> getBuildings() {
        return buildings;
    }

    public String getContentType() {
        return contentType;
    }

    public Byte getShopFlag() {
        return shopFlag;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopNo() {
        return shopNo;
    }
}
