/*
 * Write-only parameter holder pairing an organization id with a detail id, both nullable Longs.
 */
package com.taltevo.rest.ui.user;

public class GetRelevantContactInfoCommand {
    private Long organizationId;
    private Long detailId;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }
}
