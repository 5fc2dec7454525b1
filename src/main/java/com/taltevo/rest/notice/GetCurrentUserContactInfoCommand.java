/*
 * Request holding only an organization id, set through its lone setter.
 */
package com.taltevo.rest.notice;

public class GetCurrentUserContactInfoCommand {
    private Long organizationId;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
