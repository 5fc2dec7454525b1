/*
 * Write-only holder for a single organization id, kept as a nullable Long.
 */
package com.taltevo.rest.ui.user;

public class CheckContactAdminCommand {
    private Long organizationId;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
