/*
 * Write-only request to look up buildings in one community by a keyword, scoped by an integer
 * namespaceId; fields left unset stay null.
 */
package com.taltevo.rest.address;

public class ListBuildingByKeywordCommand {
    private Long communityId;
    private String keyword;
    private Integer namespaceId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
