/*
 * Request with a namespace id and an organization id; both are boxed, settable, and have no
 * getters.
 */
package com.taltevo.rest.organization;

public class ListOrganizationAddressesCommand {
    private Integer namespaceId;
    private Long organizationId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
