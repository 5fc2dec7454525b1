/*
 * Request with a namespace id and a user id, both boxed and settable only.
 */
package com.taltevo.rest.organization;

public class ListUserRelatedOrganizationAddressesCommand {
    private Integer namespaceId;
    private Long userId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
