/*
 * Write-only request to list apartments matching a keyword, narrowed by organization id, community
 * id and building name, and scoped by namespaceId. The building is named by text, not by id, and
 * each setter stores its argument as given, null included.
 */
package com.taltevo.rest.address;

public class ListPropApartmentsByKeywordCommand {
    private Long organizationId;
    private Long communityId;
    private String buildingName;
    private String keyword;
    private Integer namespaceId;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
