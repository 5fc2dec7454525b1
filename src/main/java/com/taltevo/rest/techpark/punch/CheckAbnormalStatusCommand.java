/*
 * Asks for the abnormal status of one organization, whose id is passed through the setter.
 */
package com.taltevo.rest.techpark.punch;

public class CheckAbnormalStatusCommand {
    private Long organizationId;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
