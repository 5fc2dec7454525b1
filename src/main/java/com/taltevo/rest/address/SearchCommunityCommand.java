/*
 * Write-only request to search communities by keyword, filtered by a type code, a city id and a
 * region id, and paged by an Integer pageOffset. Each setter stores its argument as given.
 */
package com.taltevo.rest.address;

public class SearchCommunityCommand {
    private String keyword;
    private Integer pageOffset;
    private Byte communityType;
    private Long cityId;
    private Long regionId;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageOffset(Integer pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setCommunityType(Byte communityType) {
        this.communityType = communityType;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }
}
