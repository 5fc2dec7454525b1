/*
 * Read-only search result page holding separate lists of buildings, organizations and shops, plus
 * the anchor for the next page.
 */
package com.taltevo.rest.community_map;

import java.util.List;

public class SearchCommunityMapContentsResponse {
    private List<CommunityMapBuildingDTO> buildings;
    /**
     * Boxed Long, so it may be null; the getter supplies no default.
     */
    private Long nextPageAnchor;
    private List<CommunityMapOrganizationDTO> organizations;
    private List<CommunityMapShopDTO> shops;

    public List<CommunityMapBuildingDTO> getBuildings() {
        return buildings;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<CommunityMapOrganizationDTO> getOrganizations() {
        return organizations;
    }

    public List<CommunityMapShopDTO> getShops() {
        return shops;
    }
}
