/*
 * Mutable search request over community map contents: a keyword, an optional building id and
 * content type, a byte geo type, a scene token, and anchor-based paging through pageAnchor and
 * pageSize.
 */
package com.taltevo.rest.community_map;

public class SearchCommunityMapContentsCommand {
    private Long buildingId;
    /**
     * CommunityMapSearchContentType.fromCode maps this string case-sensitively, so "building"
     * matches and "BUILDING" gives null.
     */
    private String contentType;
    private Byte geoType;
    private String keyword;
    /**
     * Boxed Long that pairs with the Long nextPageAnchor in SearchCommunityMapContentsResponse;
     * both may be null, and no setter supplies a default.
     */
    private Long pageAnchor;
    private Integer pageSize;
    private String sceneToken;

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Byte getGeoType() {
        return geoType;
    }

    public void setGeoType(Byte geoType) {
        this.geoType = geoType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getSceneToken() {
        return sceneToken;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
