/*
 * Request with a Long community id and an Integer namespace id, both boxed and so possibly null.
 */
package com.taltevo.rest.organization;

public class GetOrganizationDetailFlagCommand {
    private Long communityId;
    private Integer namespaceId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
