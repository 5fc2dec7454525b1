/*
 * Parameter holder of a user id and an organization id; only the user id can be read back, through
 * its getter.
 */
package com.taltevo.rest.ui.user;

public class GetContactInfoByUserIdCommand {
    private Long userId;
    private Long organizationId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
