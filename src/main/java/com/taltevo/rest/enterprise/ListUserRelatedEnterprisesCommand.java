/*
 * Request carrying a community id and an Integer namespace id for listing related enterprises,
 * each with its own setter.
 */
package com.taltevo.rest.enterprise;

public class ListUserRelatedEnterprisesCommand {
    private Long communityId;
    private Integer namespaceId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
